// Stand-in for net.minecraft.core.NonNullList: skeleton; members are added as the project uses them.
package net.minecraft.core;

public class NonNullList<T> {
}
