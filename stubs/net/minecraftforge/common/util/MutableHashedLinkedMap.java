// Stand-in for net.minecraftforge.common.util.MutableHashedLinkedMap: skeleton; members are added as the project uses them.
package net.minecraftforge.common.util;

public class MutableHashedLinkedMap<T, U> {
}
