/*
 * start writes an absolute end time into the player's persistent NBT. onPlayerTick, server side
 * only, removes the tag once that time passes. Otherwise it heals on game-time multiples of
 * INTERVAL_TICKS while the player passes the water check and is below full health. The heal
 * doubles when SoakedSprintEvents reports active, and a death removes the tag.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.items.SoakedSprintEvents;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * "Slick Stitches" — regenerates {@value #HEAL} HP every second for {@value #DURATION_TICKS}/20s
 * while the player is in water, doubled while {@link SoakedSprintEvents} is active. The window is a
 * player-data NBT end-timestamp ({@value #END_TAG}) and is cleared when the player dies.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class SlickStitchesEvents {

    /** 2 minutes, scaled by {@link CursedSteelState#scaleDuration}. */
    public static final int DURATION_TICKS = 2400;
    /** HP restored per regen tick (1 heart per second). */
    private static final float HEAL = 2.0F;
    /** One heal per second. */
    private static final int INTERVAL_TICKS = 20;

    /**
     * Recasting overwrites this value, so the window restarts from the new cast rather than adding
     * to what remains.
     */
    private static final String END_TAG = "GoldswandsSlickStitchesEnd";

    private SlickStitchesEvents() {}

    /** Open (or refresh) the healing window on the caster's own player data. */
    public static void start(Player player) {
        player.getPersistentData().m_128356_(END_TAG,
            player.m_9236_().m_46467_() + CursedSteelState.scaleDuration(DURATION_TICKS));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Player player = event.player;
        // Players without an open window leave here at once.
        if (!player.getPersistentData().m_128441_(END_TAG)) {
            return;
        }
        long now = level.m_46467_();
        // Removing the tag on expiry makes later ticks exit at the check above.
        if (now >= player.getPersistentData().m_128454_(END_TAG)) {
            player.getPersistentData().m_128473_(END_TAG);
            return;
        }
        // Heal once per interval, only in water and below full health.
        if (!player.m_20071_() || now % INTERVAL_TICKS != 0 || player.m_21223_() >= player.m_21233_()) {
            return;
        }
        // 4 HP while SoakedSprintEvents is active at this game time, otherwise 2.
        player.m_5634_(SoakedSprintEvents.isActive(player, now) ? HEAL * 2 : HEAL);
        // The particle type is picked by a second water check, separate from the one that gates
        // the heal.
        level.m_8767_(player.m_20072_() ? ParticleTypes.f_123795_ : ParticleTypes.f_123769_,
            player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 6, 0.3, 0.5, 0.3, 0.05);
    }

    /** Clear the window the instant the player dies. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player) {
            // Removing the tag on death means the window does not carry over after respawn.
            player.getPersistentData().m_128473_(END_TAG);
        }
    }
}
