// Stand-in for net.minecraftforge.network.simple.SimpleChannel: skeleton; members are added as the project uses them.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
