// Stand-in for Minecraft's WeatheringCopper: copper that oxidises through four weather states; the previous stage by a table that starts empty (the vanilla copper blocks are not kept).
package net.minecraft.world.level.block;

public interface WeatheringCopper extends ChangeOverTimeBlock<WeatheringCopper.WeatherState> {
    @Override default float m_142377_() { return m_142297_() == WeatherState.UNAFFECTED ? 0.75F : 1.0F; }

    /** Next stage -> previous stage. */
    java.util.Map<Block, Block> PREVIOUS = new java.util.HashMap<>();
    static java.util.Optional<net.minecraft.world.level.block.state.BlockState> m_154904_(net.minecraft.world.level.block.state.BlockState state) {
        return java.util.Optional.ofNullable(PREVIOUS.get(state.m_60734_())).map(b -> b.m_152465_(state));
    }

    enum WeatherState { UNAFFECTED, EXPOSED, WEATHERED, OXIDIZED }
}
