/*
 * Once per second for each server player, skips spectators and players who already hold the
 * advancement. It then builds a camera frame of forward, right and up, and tests each nearby
 * butterfly against distance, the view cone and line of sight. Each butterfly that passes sets the
 * bit for its variant in a BitSet, and the advancement is awarded when the set bits equal
 * ButterflyVariants.count().
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.advancement.ModAdvancements;

import java.util.BitSet;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Awards "Exotic Exhibit" once a player has every butterfly variant inside their view cone at the same time.
 * Checked once per second on the server player tick.
 *
 * <p>The cone approximates a 70 degree vertical field of view at a 16:9 aspect ratio. A cone slightly wider
 * than the visible frame only over-counts: it can award the advancement marginally early, never block one.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class ExoticExhibitEvents {

    private static final String ADVANCEMENT = "exotic_exhibit";

    /** Bounds the butterfly scan so it stays cheap. */
    private static final double MAX_DISTANCE = 64.0;

    private ExoticExhibitEvents() {}

    // Half-angle tangents of the view cone: 70 degrees vertical, widened by 16:9 horizontally.
    private static final double TAN_HALF_VERTICAL = Math.tan(Math.toRadians(35.0));
    /**
     * tan 35° ≈ 0.700, so the horizontal tangent is ≈ 1.245, a half-angle of about 51°.
     */
    private static final double TAN_HALF_HORIZONTAL = TAN_HALF_VERTICAL * 16.0 / 9.0;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // This runs on ticks where the player's own counter is a multiple of 20, once every 20
        // ticks.
        if (player.f_19797_ % 20 != 0) return;
        if (player.m_5833_()) return;

        Advancement advancement = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("goldswands", ADVANCEMENT));
        // If the advancement can't be found, the check is skipped entirely.
        if (advancement == null) return;
        if (player.m_8960_().m_135996_(advancement).m_8193_()) return; // already earned

        Vec3 eye = player.m_146892_();
        Vec3 forward = player.m_20252_(1.0f);
        // right is forward crossed with world up. When looking straight up or down that product is
        // near zero length, so a fixed X axis is used instead to avoid normalising a zero vector.
        // up then completes a frame perpendicular to both.
        Vec3 right = forward.m_82537_(new Vec3(0, 1, 0));
        if (right.m_82556_() < 1e-6) right = new Vec3(1, 0, 0);
        right = right.m_82541_();
        Vec3 up = right.m_82537_(forward).m_82541_();

        BitSet seen = new BitSet(ButterflyVariants.count());
        for (ButterflyEntity butterfly : player.m_9236_().m_45976_(
                ButterflyEntity.class, player.m_20191_().m_82400_(MAX_DISTANCE))) {
            if (butterfly instanceof BiggerflyEntity) continue; // not one of the counted variants
            // Aims at mid-height: the butterfly's position raised by half its height.
            Vec3 target = butterfly.m_20182_().m_82520_(0, butterfly.m_20206_() / 2.0, 0);
            Vec3 offset = target.m_82546_(eye);
            if (offset.m_82556_() > MAX_DISTANCE * MAX_DISTANCE) continue;
            double depth = offset.m_82526_(forward);
            // depth is the distance along forward. Zero or less means the butterfly is beside or
            // behind the player, and skipping it also avoids dividing by zero below.
            if (depth <= 0) continue;
            // Example: at depth 10, a right offset of 12 gives 1.2, which passes (≤ 1.245). An up
            // offset of 8 gives 0.8, which fails (> 0.700).
            if (Math.abs(offset.m_82526_(right) / depth) > TAN_HALF_HORIZONTAL) continue;
            if (Math.abs(offset.m_82526_(up) / depth) > TAN_HALF_VERTICAL) continue;
            if (!player.m_142582_(butterfly)) continue; // a line of sight blocked by terrain doesn't count
            // floorMod folds any variant number into 0..count-1, so an out-of-range value sets
            // some bit instead of throwing. Repeats of the same variant set the same bit.
            seen.set(Math.floorMod(butterfly.getVariant(), ButterflyVariants.count()));
        }

        // Bits only land in [0, count), so a cardinality equal to count means every variant index
        // was set.
        if (seen.cardinality() == ButterflyVariants.count()) {
            ModAdvancements.award(player, ADVANCEMENT, "all_in_view");
        }
    }
}
