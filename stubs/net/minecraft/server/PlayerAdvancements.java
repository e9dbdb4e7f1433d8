// Stand-in for Minecraft's PlayerAdvancements: one player's advancement progress; awarding the last criterion completes it (told to the player when the advancement has a display).
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();
    private ServerPlayer player;

    public PlayerAdvancements(ServerPlayer player) { this.player = player; }
    public void m_135979_(ServerPlayer p) { this.player = p; }

    public AdvancementProgress m_135996_(Advancement a) {
        return progress.computeIfAbsent(a, k -> { AdvancementProgress p = new AdvancementProgress(); p.m_8198_(k.m_138325_(), k.m_138329_()); return p; });
    }
    /**
     * The completion message goes only to this player here, always as a task; Minecraft broadcasts
     * it to all players only when the display announces to chat and the announceAdvancements game
     * rule is on, and it also grants the advancement's rewards.
     */
    public boolean m_135988_(Advancement a, String criterion) {
        AdvancementProgress p = m_135996_(a);
        boolean wasDone = p.m_8193_();
        if (!a.m_138325_().containsKey(criterion) || !p.m_8196_(criterion)) return false;
        if (!wasDone && p.m_8193_() && a.hasDisplay())
            player.m_213846_(Component.m_264642_("chat.type.advancement.task", "%s has made the advancement %s", player.m_5446_(), a.m_138330_()));
        return true;
    }
    public boolean m_135998_(Advancement a, String criterion) { return m_135996_(a).m_8209_(criterion); }
}
