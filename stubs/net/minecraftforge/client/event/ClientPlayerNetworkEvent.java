// Stand-in for net.minecraftforge.client.event.ClientPlayerNetworkEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.client.event;

public class ClientPlayerNetworkEvent {
    public static class LoggingOut {
    }
}
