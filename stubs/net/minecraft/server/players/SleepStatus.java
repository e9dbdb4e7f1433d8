// Stand-in for Minecraft's SleepStatus: counts active and sleeping players of a level against the sleep percentage.
package net.minecraft.server.players;

import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;

public class SleepStatus {
    private int f_143998_;
    private int f_143999_;

    public boolean m_144002_(int percentage) { return f_143999_ >= m_144010_(percentage); }
    public boolean m_144004_(int percentage, List<ServerPlayer> players) {
        int deep = 0;
        for (ServerPlayer p : players) if (p.m_36317_()) deep++;
        return deep >= m_144010_(percentage);
    }
    public int m_144010_(int percentage) { return Math.max(1, Mth.m_14165_(f_143998_ * percentage / 100.0)); }
    public void m_144001_() { f_143999_ = 0; }
    public int m_144011_() { return f_143999_; }
    /** Recounts from the level's players; true when the counts changed. */
    public boolean m_144007_(List<ServerPlayer> players) {
        int oldActive = f_143998_, oldSleeping = f_143999_;
        f_143998_ = 0; f_143999_ = 0;
        for (ServerPlayer p : players) {
            if (p.m_5833_()) continue;
            f_143998_++;
            if (p.m_5803_()) f_143999_++;
        }
        return (oldSleeping > 0 || f_143999_ > 0) && (oldActive != f_143998_ || oldSleeping != f_143999_);
    }
}
