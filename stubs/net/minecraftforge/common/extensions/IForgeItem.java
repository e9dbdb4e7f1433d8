// Stand-in for net.minecraftforge.common.extensions.IForgeItem: skeleton; members are added as the project uses them.
package net.minecraftforge.common.extensions;

public interface IForgeItem {
}
