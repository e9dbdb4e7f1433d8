// Stand-in for net.minecraft.world.level.block.state.properties.BooleanProperty: skeleton; members are added as the project uses them.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty {
}
