// Stand-in for net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions: skeleton; members are added as the project uses them.
package net.minecraftforge.client.extensions.common;

public class IClientFluidTypeExtensions {
}
