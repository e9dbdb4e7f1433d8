// Stand-in for net.minecraft.client.resources.DefaultPlayerSkin: skeleton; members are added as the project uses them.
package net.minecraft.client.resources;

public class DefaultPlayerSkin {
}
