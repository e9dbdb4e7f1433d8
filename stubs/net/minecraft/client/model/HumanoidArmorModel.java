// Stand-in for net.minecraft.client.model.HumanoidArmorModel: skeleton; members are added as the project uses them.
package net.minecraft.client.model;

public class HumanoidArmorModel<T> {
}
