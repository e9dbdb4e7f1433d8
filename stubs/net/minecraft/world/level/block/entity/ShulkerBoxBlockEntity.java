// Stand-in for net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity: skeleton; members are added as the project uses them.
package net.minecraft.world.level.block.entity;

public class ShulkerBoxBlockEntity {
}
