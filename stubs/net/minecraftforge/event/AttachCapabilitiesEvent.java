// Stand-in for net.minecraftforge.event.AttachCapabilitiesEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event;

public class AttachCapabilitiesEvent<T> {
}
