// Stand-in for net.minecraft.world.level.block.entity.EnchantmentTableBlockEntity: skeleton; members are added as the project uses them.
package net.minecraft.world.level.block.entity;

public class EnchantmentTableBlockEntity extends BlockEntity {
}
