// Stand-in for net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity: skeleton; members are added as the project uses them.
package net.minecraft.world.level.block.entity;

public class ChiseledBookShelfBlockEntity {
}
