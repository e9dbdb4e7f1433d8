// Stand-in for net.minecraft.world.InteractionHand: skeleton; members are added as the project uses them.
package net.minecraft.world;

public enum InteractionHand {
}
