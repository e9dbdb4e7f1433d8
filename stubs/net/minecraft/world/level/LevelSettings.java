// Stand-in for Minecraft's LevelSettings: a new world's name, game mode, hardcore flag, difficulty, cheats, rules and data configuration.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public record LevelSettings(String f_46902_, GameType f_46903_, boolean f_46904_, Difficulty f_46905_, boolean f_46906_, GameRules f_46907_, WorldDataConfiguration f_243984_) {
    public String m_46917_() { return f_46902_; }
    public GameType m_46929_() { return f_46903_; }
    public boolean m_46930_() { return f_46904_; }
    public Difficulty m_46931_() { return f_46905_; }
    public boolean m_46932_() { return f_46906_; }
    public GameRules m_46933_() { return f_46907_; }
}
