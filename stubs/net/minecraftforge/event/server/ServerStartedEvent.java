// Stand-in for net.minecraftforge.event.server.ServerStartedEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event.server;

public class ServerStartedEvent {
}
