// Stand-in for net.minecraftforge.network.NetworkEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.network;

public class NetworkEvent {
    public static class Context {
    }
}
