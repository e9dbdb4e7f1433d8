// Stand-in for net.minecraftforge.client.event.ScreenEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.client.event;

public class ScreenEvent {
}
