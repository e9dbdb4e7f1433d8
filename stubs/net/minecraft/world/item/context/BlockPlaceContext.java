// Stand-in for net.minecraft.world.item.context.BlockPlaceContext: skeleton; members are added as the project uses them.
package net.minecraft.world.item.context;

public class BlockPlaceContext {
}
