// Stand-in for net.minecraftforge.common.IForgeShearable: skeleton; members are added as the project uses them.
package net.minecraftforge.common;

public interface IForgeShearable {
}
