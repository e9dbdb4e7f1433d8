// Stand-in for net.minecraft.world.level.LevelSettings: skeleton; members are added as the project uses them.
package net.minecraft.world.level;

public class LevelSettings {
}
