/*
 * Runs a timed acid aura around a player. start stores an end tick and a damage factor in the
 * player's persistent data. While the end tick lies ahead, each END-phase server-side player tick
 * scatters particles in a 3-block disc around the player. On ticks where f_19797_ is a multiple of
 * 10, it also damages every other living entity in the player's box grown by RADIUS and grants
 * them Acid Burns. The first tick at or past the end tick removes the end tag, which is what ends
 * the aura.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.ModDamageSources;
import com.allenia.goldswands.spells.ParticleBatch;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "goldswands")
public class AcidRainEvents {

    /**
     * The presence of this tag alone marks the aura as running.
     */
    private static final String ACTIVE_END_TAG = "GoldswandsAcidRainActiveEnd";
    /**
     * Snapshot of the caster's factor taken at start, so later changes to the player do not alter
     * an aura already running.
     */
    private static final String DAMAGE_FACTOR_TAG = "GoldswandsAcidRainDamageFactor";
    private static final double RADIUS = 3.0;
    private static final float DAMAGE = 1.0f;
    private static final int ACID_AMPLIFIER = 4;
    private static final int ACID_REFRESH_TICKS = 30;
    private static final Vector3f ACID_GREEN = new Vector3f(0.714f, 0.851f, 0.298f);
    private static final DustParticleOptions ACID_GREEN_DUST =
            new DustParticleOptions(ACID_GREEN, 1.0f);

    /**
     * Calling again while active overwrites both tags, restarting the timer and refreshing the
     * factor rather than stacking. The duration passes through CursedSteelState.scaleDuration, so
     * the stored end need not equal now + durationTicks.
     */
    public static void start(Player player, long now, int durationTicks) {
        player.getPersistentData().m_128356_(ACTIVE_END_TAG,
                now + CursedSteelState.scaleDuration(durationTicks));
        player.getPersistentData().m_128350_(DAMAGE_FACTOR_TAG,
                CursedSteelState.damageFactorFor(player));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The player tick fires in both phases; handling only END keeps the work to once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        // Client copies of the player stop here, so particles and damage are only produced from
        // the server.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(ACTIVE_END_TAG)) return;

        long endTick = data.m_128454_(ACTIVE_END_TAG);
        long now = level.m_46467_();
        // Worked example: started at now 1000 with a scaled duration of 200, ticks 1000 to 1199
        // run the aura and tick 1200 removes the tag. The factor tag stays behind and is
        // overwritten by the next start.
        if (now >= endTick) {
            data.m_128473_(ACTIVE_END_TAG);
            return;
        }

        ParticleBatch particleBatch = new ParticleBatch(level);
        for (int i = 0; i < 3; i++) {
            // Taking the square root of a uniform draw spreads points evenly over the disc area
            // instead of bunching them at the center; a draw of 0.25 gives r = 3 × 0.5 = 1.5.
            double angle = player.m_217043_().m_188500_() * 2 * Math.PI;
            double r = RADIUS * Math.sqrt(player.m_217043_().m_188500_());
            double x = player.m_20185_() + r * Math.cos(angle);
            double z = player.m_20189_() + r * Math.sin(angle);
            // Each of the 3 points gets dust 2 above the player's m_20186_ and a second particle
            // 0.1 above it, so 6 particles go out in one batch per tick.
            particleBatch.add(ACID_GREEN_DUST, x, player.m_20186_() + 2, z, 1, 0, 0, 0, 0);
            particleBatch.add(ParticleTypes.f_123769_, x, player.m_20186_() + 0.1, z, 1, 0, 0, 0, 0);
        }
        particleBatch.send();

        // Particles run on every active tick, but the damage pass below runs only when f_19797_ is
        // a multiple of 10.
        if (player.f_19797_ % 10 != 0) return;

        // Falls back to a factor of 1.0 when the tag is absent.
        float damageFactor = data.m_128441_(DAMAGE_FACTOR_TAG)
                ? data.m_128457_(DAMAGE_FACTOR_TAG) : 1.0f;
        // The search area is the player's bounding box grown by RADIUS on every side, so it is
        // box-shaped and reaches farther diagonally than the round particle disc.
        for (LivingEntity target : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(RADIUS))) {
            if (target == player) continue;
            if (target.m_20148_().equals(player.m_20148_())) continue;
            // Damage is 1.0 × the global multiplier × the stored factor; with both at 1.5, a hit
            // deals 2.25.
            target.m_6469_(ModDamageSources.spellSource(level, player), DAMAGE * ModDamageSources.damageMultiplier() * damageFactor);
            // Each pass reissues a 30-tick, amplifier-4 instance under the "acid_rain" source key.
            ModEffectStacking.grant(target, "acid_rain", (new MobEffectInstance(ModEffects.ACID_BURNS.get(), ACID_REFRESH_TICKS, ACID_AMPLIFIER)));
        }
    }
}
