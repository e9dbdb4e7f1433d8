// Stand-in for net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.common.capabilities;

public class RegisterCapabilitiesEvent {
}
