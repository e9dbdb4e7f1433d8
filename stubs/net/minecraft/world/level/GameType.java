// Stand-in for net.minecraft.world.level.GameType: skeleton; members are added as the project uses them.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;
}
