// Stand-in for net.minecraft.server.TickTask: skeleton; members are added as the project uses them.
package net.minecraft.server;

public class TickTask {
}
