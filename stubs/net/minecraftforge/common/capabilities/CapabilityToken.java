// Stand-in for net.minecraftforge.common.capabilities.CapabilityToken: skeleton; members are added as the project uses them.
package net.minecraftforge.common.capabilities;

public class CapabilityToken {
}
