/*
 * Keeps one server-wide queue of delayed strikes. schedule() records the caster, the target's UUID
 * and a damage factor, and every server tick counts each entry down. When an entry reaches zero it
 * is resolved once: a particle line is drawn from above and the target is hurt, if it is still
 * loaded and alive. The entry is then removed either way.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.ModDamageSources;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Queued soul laser strikes: a beam comes down from the sky onto the target
 * after a short delay and deals spell damage to it.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class SoulLaserEvents {
    /**
     * A strike's ticksLeft starts here and drops once per END server tick, so it fires on the 20th
     * tick after scheduling.
     */
    private static final int DELAY_TICKS = 20;      // 1 second warning
    private static final double SKY_HEIGHT = 60;

    private static final class PendingStrike {
        final ServerLevel level;
        final Player caster;
        /**
         * Only the UUID is kept, so the target is looked up again in level when the strike
         * resolves.
         */
        final UUID targetId;
        // Captured at schedule time.
        final float damageFactor;
        int ticksLeft = DELAY_TICKS;

        PendingStrike(ServerLevel level, Player caster, UUID targetId, float damageFactor) {
            this.level = level;
            this.caster = caster;
            this.targetId = targetId;
            this.damageFactor = damageFactor;
        }
    }

    /**
     * Shared by every level and player; within this class only schedule and the server tick
     * handler touch it.
     */
    private static final List<PendingStrike> PENDING = new ArrayList<>();

    public static void schedule(ServerLevel level, Player caster, LivingEntity target) {
        PENDING.add(new PendingStrike(level, caster, target.m_20148_(), CursedSteelState.damageFactorFor(caster)));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) return;
        // Finished strikes are collected and removed after the loop, because removing them inside
        // the for-each would break the iteration.
        List<PendingStrike> done = new ArrayList<>();
        for (PendingStrike strike : PENDING) {
            strike.ticksLeft--;
            if (strike.ticksLeft > 0) continue;
            done.add(strike);
            // A target that is missing from the level or dead is skipped, but its strike still
            // counts as done and is dropped.
            if (!(strike.level.m_8791_(strike.targetId) instanceof LivingEntity target) || !target.m_6084_()) {
                continue;
            }
            // Aims at mid-height, the feet position plus half the entity's height. The beam starts
            // 60 blocks straight above that point.
            Vec3 impact = target.m_20182_().m_82520_(0, target.m_20206_() / 2.0, 0);
            Vec3 sky = new Vec3(impact.f_82479_, impact.f_82480_ + SKY_HEIGHT, impact.f_82481_);
            SoulTomeItem.spawnParticleLine(strike.level, sky, impact, ParticleTypes.f_123810_);
            // Damage is SoulTomeItem's per-target value times the factor captured when the strike
            // was scheduled.
            target.m_6469_(ModDamageSources.spellSource(strike.level, strike.caster), SoulTomeItem.soulLaserDamageAgainst(target) * strike.damageFactor);
            strike.level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                    SoundEvents.f_11738_, SoundSource.PLAYERS, 1.0f, 1.2f);
        }
        PENDING.removeAll(done);
    }
}
