/*
 * Keeps a server-wide list of fixed-position acid zones. start appends a zone with an absolute end
 * tick. On each END-phase server tick, the list is walked in one pass: zones whose own level has
 * reached the end tick are dropped. Every living entity inside a live zone's box, except the
 * caster, gets a short persistent Acid Burns grant. The list is emptied when the server stops.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class AcidTomeLingeringZones {

    private static final double RADIUS = 2.0;
    private static final int ACID_REFRESH_TICKS = 30;

    /**
     * Each zone carries its own level, so expiry is judged by that level's clock and the entity
     * search runs there.
     */
    private record Zone(ServerLevel level, Vec3 pos, long endTick, UUID casterUuid) {
    }

    /**
     * Overlapping zones are kept as separate entries; nothing merges or deduplicates them.
     */
    private static final List<Zone> ZONES = new ArrayList<>();

    public static void start(ServerLevel level, Vec3 pos, long now, int durationTicks, UUID casterUuid) {
        // Unlike AcidRainEvents, durationTicks is used as given: now 500 with 100 gives endTick
        // 600.
        ZONES.add(new Zone(level, pos, now + durationTicks, casterUuid));
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Effects already granted are not touched; this only ensures no ServerLevel from a stopped
        // server stays in the static list.
        ZONES.clear();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (ZONES.isEmpty()) return;

        // Expiry and effect application happen in one pass; returning true is what removes a zone.
        ZONES.removeIf(zone -> {
            long now = zone.level().m_46467_();
            if (now >= zone.endTick()) return true;
            // RADIUS * 2 = 4.0 is passed for each of the three box sizes around pos.
            for (LivingEntity entity : zone.level().m_45976_(LivingEntity.class, AABB.m_165882_(zone.pos(), RADIUS * 2, RADIUS * 2, RADIUS * 2))) {
                // The caster is matched by UUID, not by entity object.
                if (entity.m_20148_().equals(zone.casterUuid())) continue;
                // Amplifier 0 and 30 ticks, under one source key shared by every zone, reissued on
                // each tick the entity stays inside.
                ModEffectStacking.grantPersistent(entity, "acid_tome_passive_zone",
                        new MobEffectInstance(ModEffects.ACID_BURNS.get(), ACID_REFRESH_TICKS, 0));
            }
            return false;
        });
    }

}
