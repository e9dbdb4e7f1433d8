// Stand-in for net.minecraft.client.model.geom.builders.MeshDefinition: skeleton; members are added as the project uses them.
package net.minecraft.client.model.geom.builders;

public class MeshDefinition {
}
