// Stand-in for net.minecraft.world.level.block.state.properties.SlabType: skeleton; members are added as the project uses them.
package net.minecraft.world.level.block.state.properties;

public enum SlabType {
}
