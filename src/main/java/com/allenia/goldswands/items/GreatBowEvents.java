/*
 * Awards the sharp_shooter long_shot advancement when an arrow carrying the GREAT_BOW_ARROW
 * persistent flag, which GreatBowItem writes before spawning the arrow, hits a Mob. Each impact
 * event runs through a chain of early returns, and the award is given only when the shooter's
 * m_20270_ value to the mob is above the threshold.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Advancement triggers hung on the Great Bow's arrows. The bow sets a
 * {@code goldswands_great_bow_arrow} flag on every arrow it fires; this handler
 * watches those projectiles and awards {@code sharp_shooter.long_shot}
 * when one strikes a mob from more than 100 blocks away.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class GreatBowEvents {

    /** Persistent-data flag set by {@link GreatBowItem} on each arrow it fires. */
    public static final String GREAT_BOW_ARROW = "goldswands_great_bow_arrow";

    private static final double SHARP_SHOOTER_DISTANCE = 100.0D;

    @SubscribeEvent
    public static void onImpact(ProjectileImpactEvent event) {
        // Projectiles that are not arrows are ignored, as is any impact where m_5776_() is true
        // for the arrow's level.
        if (!(event.getProjectile() instanceof AbstractArrow arrow)
                || arrow.m_9236_().m_5776_()) return;
        if (!arrow.getPersistentData().m_128471_(GREAT_BOW_ARROW)) return;
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) return;
        if (!(hit.m_82443_() instanceof Mob mob)) return;
        // Whatever m_19749_() returns must be a ServerPlayer, because the award goes to that
        // player; anything else, including null, stops here.
        if (!(arrow.m_19749_() instanceof ServerPlayer shooter)) return;

        // The test is strictly greater than, so a result of exactly 100.0 awards nothing.
        if (shooter.m_20270_(mob) > SHARP_SHOOTER_DISTANCE) {
            ModAdvancements.award(shooter, "sharp_shooter", "long_shot");
        }
    }
}
