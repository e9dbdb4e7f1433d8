// Stand-in for net.minecraft.world.level.material.PushReaction: skeleton; members are added as the project uses them.
package net.minecraft.world.level.material;

public enum PushReaction {
}
