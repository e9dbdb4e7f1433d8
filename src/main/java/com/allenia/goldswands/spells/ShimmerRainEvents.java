/*
 * start appends a Rain that holds its level, centre, absolute end time and buff length.
 * onLevelTick runs at the end of each level's tick and handles only that level's rains. It first
 * drops the expired ones, then draws particles every tick. On game times divisible by 20 it buffs
 * every living entity inside a vertical cylinder of RADIUS. Each Rain keeps its own repaired set,
 * so buffs refresh every second but repair happens once per entity per cast. RAINS is cleared when
 * the server stops.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.effects.ModEffectStacking;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * "Shimmer Rain" — a column of rainbow sparkles on the cast point for {@value #RAIN_TICKS}/20s. Any
 * living entity standing in the rain gets every buff in {@link #BUFFS} refreshed each second for
 * {@value #BUFF_TICKS}/20s, and its items get fully repaired once per cast. Server-only. The
 * rainbow particles are broadcast via {@link ServerLevel#sendParticles}.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class ShimmerRainEvents {
    /** Rain column radius, measured horizontally from the cast point. */
    public static final double RADIUS = 3.0;
    /** 10s of rain. */
    public static final int RAIN_TICKS = 200;
    /** Length of each buff granted to everyone in the rain (3 minutes). */
    public static final int BUFF_TICKS = 3600;
    /** Stacking source id shared by every buff this writes. */
    private static final String SOURCE = "shimmer_rain";

    private ShimmerRainEvents() {}

    /** Buffs granted to everyone in the rain. */
    private static final MobEffect[] BUFFS = {
        MobEffects.f_19605_, MobEffects.f_19606_, MobEffects.f_19600_,
        MobEffects.f_19596_, MobEffects.f_19598_, MobEffects.f_19603_,
        MobEffects.f_19607_, MobEffects.f_19617_,
    };

    private static final class Rain {
        final ServerLevel level;
        final Vec3 centre;
        final long end;
        /**
         * Computed once at start with scaleDuration; the rain's own length, RAIN_TICKS, is not
         * scaled.
         */
        final int buffTicks;
        /** Entities already repaired by this rain, so each is repaired once per cast. */
        final Set<UUID> repaired = new HashSet<>();

        Rain(ServerLevel level, Vec3 centre, long end, int buffTicks) {
            this.level = level;
            this.centre = centre;
            this.end = end;
            this.buffTicks = buffTicks;
        }
    }

    /**
     * Shared by all levels; each level's tick skips rains that belong to another level.
     */
    private static final List<Rain> RAINS = new ArrayList<>();

    public static void start(ServerLevel level, Vec3 centre) {
        RAINS.add(new Rain(level, centre, level.m_46467_() + RAIN_TICKS,
            CursedSteelState.scaleDuration(BUFF_TICKS)));
        level.m_6263_(null, centre.f_82479_, centre.f_82480_, centre.f_82481_, SoundEvents.f_144243_,
            SoundSource.PLAYERS, 2.0f, 1.4f);
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)
                || RAINS.isEmpty()) {
            return;
        }
        long now = level.m_46467_();
        // Removes only this level's expired rains; rains in other levels expire on their own
        // level's tick.
        RAINS.removeIf(rain -> rain.level == level && now >= rain.end);
        for (Rain rain : RAINS) {
            if (rain.level != level) {
                continue;
            }
            rainParticles(level, rain.centre, now);
            // Buffing runs on absolute game-time multiples of 20, while particles draw every tick.
            if (now % 20L != 0L) {
                continue;
            }
            // Once a second: buff everyone under the column and repair their items once.
            AABB box = new AABB(rain.centre, rain.centre).m_82377_(RADIUS, 4, RADIUS);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                    e -> e.m_6084_() && horizontalDistSqr(e.m_20182_(), rain.centre) <= RADIUS * RADIUS)) {
                for (MobEffect buff : BUFFS) {
                    ModEffectStacking.grant(e, SOURCE,
                        new MobEffectInstance(buff, rain.buffTicks, 0, false, true));
                }
                // Set.add returns false for a UUID already seen, so repairAll runs only on an
                // entity's first second in this rain.
                if (rain.repaired.add(e.m_20148_())) {
                    repairAll(e);
                }
            }
        }
    }

    private static double horizontalDistSqr(Vec3 a, Vec3 b) {
        double dx = a.f_82479_ - b.f_82479_;
        double dz = a.f_82481_ - b.f_82481_;
        return dx * dx + dz * dz;
    }

    /** Fully repair every non-empty damaged item the target holds (all inventory slots for a
     *  player, all equipment slots otherwise). */
    private static void repairAll(LivingEntity e) {
        // For players, every inventory index below the container size; other entities use their
        // equipment slots.
        if (e instanceof Player p) {
            Inventory inv = p.m_150109_();
            for (int i = 0; i < inv.m_6643_(); i++) {
                repair(inv.m_8020_(i));
            }
        } else {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                repair(e.m_6844_(slot));
            }
        }
    }

    private static void repair(ItemStack s) {
        // All three checks must pass before the damage value is set to 0.
        if (!s.m_41619_() && s.m_41763_() && s.m_41768_()) {
            s.m_41721_(0);
        }
    }

    /** A column of rainbow sparkles raining down over the area, hue shifting across the circle. */
    private static void rainParticles(ServerLevel level, Vec3 c, long now) {
        for (int i = 0; i < 10; i++) {
            // Random angle around the circle.
            double a = level.f_46441_.m_188500_() * Math.PI * 2.0;
            // The square root of a uniform value gives an even spread over the disc; without it,
            // points would bunch near the centre.
            double d = Math.sqrt(level.f_46441_.m_188500_()) * RADIUS;
            // Hue = (now·0.02 + a/2π) mod 1, so colours cycle every 50 ticks and vary around the
            // circle. For example, now = 25 and a = π give 0.5 + 0.5 = 1.0, which wraps to 0.
            float hue = (float) ((now * 0.02 + a / (Math.PI * 2.0)) % 1.0);
            int rgb = Color.HSBtoRGB(hue, 0.8f, 1.0f);
            // Unpacks the packed RGB bytes into 0–1 floats for the dust colour.
            Vector3f col = new Vector3f(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f,
                (rgb & 0xFF) / 255f);
            // With a count of 0, sendParticles treats the offsets as a direction: each sparkle
            // starts 4 blocks above the centre and moves along (0, -1, 0) at speed 0.6.
            level.m_8767_(new DustParticleOptions(col, 1.0f),
                c.f_82479_ + Math.cos(a) * d, c.f_82480_ + 4, c.f_82481_ + Math.sin(a) * d,
                0, 0, -1, 0, 0.6);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Drops every rain, along with the levels they hold, when the server stops.
        RAINS.clear();
    }
}
