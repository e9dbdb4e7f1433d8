// Stand-in for Minecraft's LevelSettings: a new world's name, game mode, hardcore flag, difficulty, cheats, rules and data configuration.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public record LevelSettings(String f_46902_, GameType f_46903_, boolean f_46904_, Difficulty f_46905_, boolean f_46906_, GameRules f_46907_, WorldDataConfiguration f_243984_) {
}
