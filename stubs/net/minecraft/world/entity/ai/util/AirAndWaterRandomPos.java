// Stand-in for net.minecraft.world.entity.ai.util.AirAndWaterRandomPos: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.ai.util;

public class AirAndWaterRandomPos {
}
