// Stand-in for Minecraft's Piglin: a Monster whose brain is not rebuilt; its server step keeps the plain anger rule: an adult piglin targets the nearest seen player within 16 blocks who wears no gold (PiglinAi's check), and lets go of one who does; an adult hits its target in melee.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Piglin extends Monster {
    public Piglin(EntityType<? extends Piglin> type, Level level) {
        super(type, level);
    }

    @Override protected void m_8099_() {
        f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, true) {
            @Override public boolean m_8036_() { return !m_6162_() && super.m_8036_(); }
        });
    }

    @Override protected void m_8024_() {
        super.m_8024_();
        if (m_5448_() instanceof Player p && PiglinAi.m_34808_(p)) m_6710_(null);
        if (m_6162_() || m_5448_() != null && m_5448_().m_6084_()) return;
        Player nearest = null;
        for (Player p : m_9236_().m_6907_()) {
            if (p.m_5833_() || p.m_7500_() || !p.m_6084_() || p.m_20280_(this) > 16.0 * 16.0 || !m_142582_(p) || PiglinAi.m_34808_(p)) continue;
            if (nearest == null || p.m_20280_(this) < nearest.m_20280_(this)) nearest = p;
        }
        if (nearest != null) m_6710_(nearest);
    }
}
