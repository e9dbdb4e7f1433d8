// Stand-in for net.minecraft.world.InteractionResult: skeleton; members are added as the project uses them.
package net.minecraft.world;

public enum InteractionResult {
}
