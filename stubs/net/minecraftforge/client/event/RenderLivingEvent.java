// Stand-in for net.minecraftforge.client.event.RenderLivingEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.client.event;

public class RenderLivingEvent {
}
