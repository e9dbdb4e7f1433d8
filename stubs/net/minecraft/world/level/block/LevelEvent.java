// Stand-in for Minecraft's LevelEvent: level event ids (the ones the project names).
package net.minecraft.world.level.block;

public class LevelEvent {
    public static final int SOUND_WITHER_BOSS_SHOOT = 1024;
}
