// Stand-in for net.minecraft.client.Camera: skeleton; members are added as the project uses them.
package net.minecraft.client;

public class Camera {
}
