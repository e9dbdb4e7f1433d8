// Stand-in for net.minecraft.client.model.geom.ModelLayerLocation: skeleton; members are added as the project uses them.
package net.minecraft.client.model.geom;

public class ModelLayerLocation {
}
