// Stand-in for net.minecraft.client.model.geom.ModelPart: skeleton; members are added as the project uses them.
package net.minecraft.client.model.geom;

public class ModelPart {
}
