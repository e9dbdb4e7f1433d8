// Stand-in for net.minecraft.util.LazyLoadedValue: skeleton; members are added as the project uses them.
package net.minecraft.util;

public class LazyLoadedValue<T> {
}
