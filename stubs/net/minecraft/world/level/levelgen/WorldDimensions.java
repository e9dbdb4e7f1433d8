// Stand-in for Minecraft's WorldDimensions: the dimensions a new world is created with, by key.
package net.minecraft.world.level.levelgen;

import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.LevelStem;

public record WorldDimensions(Map<ResourceKey<LevelStem>, LevelStem> f_243948_) {}
