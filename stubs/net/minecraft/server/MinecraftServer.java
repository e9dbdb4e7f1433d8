// Stand-in for net.minecraft.server.MinecraftServer: skeleton; members are added as the project uses them.
package net.minecraft.server;

public class MinecraftServer {
}
