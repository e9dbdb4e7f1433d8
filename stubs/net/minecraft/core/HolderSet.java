// Stand-in for net.minecraft.core.HolderSet: skeleton; members are added as the project uses them.
package net.minecraft.core;

public class HolderSet<T> {
}
