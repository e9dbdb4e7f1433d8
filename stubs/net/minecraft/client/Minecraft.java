// Stand-in for net.minecraft.client.Minecraft: skeleton; members are added as the project uses them.
package net.minecraft.client;

public class Minecraft {
}
