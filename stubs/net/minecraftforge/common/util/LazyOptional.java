// Stand-in for net.minecraftforge.common.util.LazyOptional: skeleton; members are added as the project uses them.
package net.minecraftforge.common.util;

public class LazyOptional<T> {
}
