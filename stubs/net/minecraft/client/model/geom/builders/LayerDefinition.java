// Stand-in for net.minecraft.client.model.geom.builders.LayerDefinition: skeleton; members are added as the project uses them.
package net.minecraft.client.model.geom.builders;

public class LayerDefinition {
}
