// Stand-in for net.minecraft.client.model.QuadrupedModel: skeleton; members are added as the project uses them.
package net.minecraft.client.model;

public class QuadrupedModel<T> {
}
