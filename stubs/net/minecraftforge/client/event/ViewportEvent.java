// Stand-in for net.minecraftforge.client.event.ViewportEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.client.event;

public class ViewportEvent {
}
