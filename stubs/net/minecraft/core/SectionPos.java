// Stand-in for net.minecraft.core.SectionPos: skeleton; members are added as the project uses them.
package net.minecraft.core;

public class SectionPos {
}
