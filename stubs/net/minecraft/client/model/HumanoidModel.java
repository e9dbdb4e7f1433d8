// Stand-in for net.minecraft.client.model.HumanoidModel: skeleton; members are added as the project uses them.
package net.minecraft.client.model;

public class HumanoidModel<T> {
}
