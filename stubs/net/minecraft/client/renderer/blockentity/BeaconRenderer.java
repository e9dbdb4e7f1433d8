// Stand-in for net.minecraft.client.renderer.blockentity.BeaconRenderer: skeleton; members are added as the project uses them.
package net.minecraft.client.renderer.blockentity;

public class BeaconRenderer {
}
