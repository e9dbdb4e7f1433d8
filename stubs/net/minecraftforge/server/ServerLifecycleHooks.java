// Stand-in for net.minecraftforge.server.ServerLifecycleHooks: skeleton; members are added as the project uses them.
package net.minecraftforge.server;

public class ServerLifecycleHooks {
}
