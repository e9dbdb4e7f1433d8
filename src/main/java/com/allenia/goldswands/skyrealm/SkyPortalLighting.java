/*
 * Finds a dropped Sky Shard item near a beam segment and uses it to light the Sky-Portal frame
 * around it. The segment's bounding box, grown by HIT_DISTANCE, is only a coarse filter. Each
 * candidate's mid-height point must then lie within HIT_DISTANCE of the segment itself, and
 * SkyPortalShape.tryLight must succeed, before one shard is spent, effects play and the source
 * player is given the advancement.
 */
package com.allenia.goldswands.skyrealm;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.items.ModItems;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Lights a Sky-Portal frame when a beam passes a dropped Sky Shard lying inside it.
 */
public final class SkyPortalLighting {

    private SkyPortalLighting() {}

    /** How close to the beam segment a shard must be to be hit. */
    private static final double HIT_DISTANCE = 1.0D;

    /** Lights the portal at the first Sky Shard item along the segment from {@code start} to {@code end}. */
    public static void tryLightAlongBeam(ServerPlayer source, ServerLevel level,
                                          Vec3 start, Vec3 end) {
        AABB band = new AABB(start, end).m_82400_(HIT_DISTANCE);
        List<ItemEntity> shards = level.m_6443_(ItemEntity.class, band,
                e -> e.m_6084_() && e.m_32055_().m_150930_(ModItems.SKY_SHARD.get()));
        // Shards that pass the distance test but find no lightable empty frame are left untouched.
        // The loop stops after the first success, so one call lights at most one portal.
        for (ItemEntity shard : shards) {
            Vec3 at = shard.m_20182_().m_82520_(0.0D, shard.m_20206_() * 0.5D, 0.0D);
            if (distanceToSegment(at, start, end) > HIT_DISTANCE) continue;
            if (!SkyPortalShape.tryLight(level, shard.m_20183_())) continue;
            // Consume one shard.
            shard.m_32055_().m_41774_(1);
            // The entity is removed only once its stack is empty, so a stack of several leaves the
            // rest on the ground.
            if (shard.m_32055_().m_41619_()) shard.m_146870_();
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12288_,
                    SoundSource.BLOCKS, 0.8F, 1.6F);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144243_,
                    SoundSource.BLOCKS, 2.0F, 1.0F);
            level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 60,
                    0.6D, 1.0D, 0.6D, 0.08D);
            ModAdvancements.award(source, "open_the_heavens", "lit_sky_portal");
            return;
        }
    }

    /** Distance from a point to a line segment. */
    private static double distanceToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        double lenSq = ab.m_82556_();
        // A near-zero segment falls back to plain point distance, which avoids dividing by almost
        // zero.
        if (lenSq < 1.0E-8D) return p.m_82554_(a);
        // t is the projection of p onto ab as a fraction of its length, clamped to the ends. For
        // example, a=(0,0,0), b=(10,0,0) and p=(12,1,0) give 120/100=1.2, clamped to 1, so the
        // nearest point is b and the distance is about 2.24.
        double t = Math.max(0.0D, Math.min(1.0D, p.m_82546_(a).m_82526_(ab) / lenSq));
        return p.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }
}
