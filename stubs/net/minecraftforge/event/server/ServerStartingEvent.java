// Stand-in for net.minecraftforge.event.server.ServerStartingEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event.server;

public class ServerStartingEvent {
}
