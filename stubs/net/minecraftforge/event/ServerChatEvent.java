// Stand-in for net.minecraftforge.event.ServerChatEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event;

public class ServerChatEvent {
}
