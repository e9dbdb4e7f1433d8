/*
 * Runs timed healing and poison zones. start records a Garden with its level, centre, caster UUID
 * and end time, and onLevelTick walks the shared list at the end of every server level tick. On
 * each tick it drops expired gardens and sprays particles; once per second it heals friendly
 * entities through ModEffectStacking and poisons the rest, with the caster as the effect's source.
 * The list is held only in memory, so gardens are not saved with the level and are cleared when
 * the server stops.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.pvp.AllianceSavedData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Driver for the Spore Garden zone: heal the caster, owned mobs and allies, poison others. */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class SporeGardenEvents {

    /**
     * This is a base length; start passes it through CursedSteelState.scaleDuration, so the real
     * lifetime can differ.
     */
    public static final int DURATION_TICKS = 200; // 10s
    private static final double RADIUS = 4.0;

    private SporeGardenEvents() {}

    private record Garden(ServerLevel level, Vec3 centre, UUID caster, long end) {}

    /**
     * Shared by every level; each tick only handles entries whose level matches, and
     * onServerStopping empties it so no level object outlives the server.
     */
    private static final List<Garden> GARDENS = new ArrayList<>();

    public static void start(ServerLevel level, Player caster, Vec3 centre) {
        // The end is an absolute game time of that same level.
        GARDENS.add(new Garden(level, centre, caster.m_20148_(),
                level.m_46467_()
                        + CursedSteelState.scaleDuration(DURATION_TICKS)));
        level.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_,
                SoundEvents.f_144222_, SoundSource.PLAYERS, 1.5f, 0.8f);
    }

    /** Whether {@code e} counts as an ally of {@code caster} for healing. */
    private static boolean friendly(ServerLevel level, UUID caster,
                                    LivingEntity e) {
        // The caster always counts as friendly in their own garden.
        if (e.m_20148_().equals(caster)) return true;
        if (e instanceof OwnableEntity owned
                && caster.equals(owned.m_21805_())) return true;
        // Other players count only if AllianceSavedData allies them with the caster; mobs that are
        // neither owned by the caster nor players are always treated as hostile.
        if (e instanceof Player p) {
            return AllianceSavedData.get(level.m_7654_())
                    .areAllied(caster, p.m_20148_());
        }
        return false;
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)
                || GARDENS.isEmpty()) return;
        long now = level.m_46467_();
        Iterator<Garden> it = GARDENS.iterator();
        while (it.hasNext()) {
            Garden g = it.next();
            // Gardens belonging to other levels are skipped by reference comparison.
            if (g.level() != level) continue;
            if (now >= g.end()) {
                // Removing through the iterator is what allows expired entries to be dropped while
                // the loop is running.
                it.remove();
                continue;
            }
            Vec3 c = g.centre();

            // Ambient spore particles across the garden.
            if (now % 4 == 0) {
                for (int i = 0; i < 10; i++) {
                    // Taking the square root of a uniform value spreads particles evenly over the
                    // disc instead of bunching them at the centre.
                    double a = level.f_46441_.m_188500_()
                            * Math.PI * 2, r = Math.sqrt(
                            level.f_46441_.m_188500_()) *
                            RADIUS;
                    level.m_8767_(i % 3 == 0
                                    ? ParticleTypes.f_276452_
                                    : ParticleTypes.f_175833_,
                            c.f_82479_ + Math.cos(a) * r, c.f_82480_ + 0.2 + level.f_46441_.m_188500_()
                                            * 1.5,
                            c.f_82481_ + Math.sin(a) * r, 1, 0, 0, 0, 0);
                }
            }

            // Measured from the end time, so pulses fall on whole seconds before expiry: with end
            // 1200 they fire at 1020, 1040, … 1180. Java's % of a negative difference is zero
            // exactly at multiples of 20.
            if ((now - g.end()) % 20 != 0) continue; // effect pulse once a second
            // Null when the caster is offline; poison is then applied with a null source, while
            // the friendly check still works from the stored UUID.
            Player caster = level.m_7654_().m_6846_()
                    .m_11259_(g.caster());
            // The box reaches 4 blocks out and 2.5 up and down, then a squared-distance limit of
            // 24.25 (about 4.92 blocks) from the centre cuts off its corners, which lie up to
            // about 6.18 blocks away.
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    new AABB(c, c)
                            .m_82377_(RADIUS, 2.5,
                                    RADIUS), candidate -> candidate.m_6084_()
                            && !candidate.m_5833_() && candidate.m_20238_(c) <= 24.25)) {
                if (friendly(level, g.caster(), e)) {
                    // Granted under the spore_garden_heal key, so ModEffectStacking decides how
                    // repeated pulses combine; 60 ticks outlasts the 20-tick gap between pulses.
                    ModEffectStacking.grant(e, "spore_garden_heal",
                            new MobEffectInstance(MobEffects.f_19605_,
                                    60, 0));
                    level.m_8767_(ParticleTypes.f_123748_, e.m_20185_(),
                            e.m_20186_() + 1, e.m_20189_(), 3, 0.3, 0.4, 0.3, 0);
                } else {
                    // Amplifier 1 is the effect's second level, lasting 60 ticks and renewed on
                    // each pulse while the entity stays inside.
                    e.m_147207_(new MobEffectInstance(MobEffects.f_19614_,
                            60, 1), caster);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        GARDENS.clear();
    }
}
