// Stand-in for net.minecraft.world.level.block.state.StateDefinition: skeleton; members are added as the project uses them.
package net.minecraft.world.level.block.state;

public class StateDefinition {
}
