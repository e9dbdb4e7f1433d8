// Stand-in for net.minecraft.client.renderer.entity.HumanoidMobRenderer: skeleton; members are added as the project uses them.
package net.minecraft.client.renderer.entity;

public class HumanoidMobRenderer<T, U> {
}
