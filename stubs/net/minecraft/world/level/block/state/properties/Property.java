// Stand-in for net.minecraft.world.level.block.state.properties.Property: skeleton; members are added as the project uses them.
package net.minecraft.world.level.block.state.properties;

public class Property<T> {
}
