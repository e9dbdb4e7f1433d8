// Stand-in for net.minecraftforge.common.capabilities.ICapabilityProvider: skeleton; members are added as the project uses them.
package net.minecraftforge.common.capabilities;

public interface ICapabilityProvider {
}
