// Stand-in for net.minecraft.core.Holder: skeleton; members are added as the project uses them.
package net.minecraft.core;

public class Holder<T> {
}
