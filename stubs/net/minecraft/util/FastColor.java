// Stand-in for net.minecraft.util.FastColor: skeleton; members are added as the project uses them.
package net.minecraft.util;

public class FastColor {
}
