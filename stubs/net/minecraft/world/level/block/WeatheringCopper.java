// Stand-in for net.minecraft.world.level.block.WeatheringCopper: skeleton; members are added as the project uses them.
package net.minecraft.world.level.block;

public interface WeatheringCopper {
}
