// Stand-in for net.minecraft.server.level.TicketType: skeleton; members are added as the project uses them.
package net.minecraft.server.level;

public class TicketType<T> {
}
