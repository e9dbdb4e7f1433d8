/*
 * Gives feedback while an IronBowItem is drawn. A client tick plays rising tones as charge levels
 * grow, plus one cue when the draw reaches what the bow can afford. aimFactor, the movement
 * handler and the FOV handler all read the same use-tick count. Charge-based effects use
 * effectiveTicks, which stops growing at the affordable limit outside creative. The two static
 * fields carry the sound state from tick to tick and reset whenever the player stops drawing.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.items.IronBowItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client feedback while drawing the Iron Bow: charge-up sounds, an aim steadiness
 * factor, movement slowdown and FOV zoom.
 */
@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT)
public class IronBowClientEvents {
    private static final float MAX_EXTRA_ZOOM = 0.35f; // largest extra FOV zoom from charging
    private static final float EXTRA_ZOOM_TICKS = 400f; // time constant of the extra zoom

    /**
     * Resetting this to 0 between draws makes the next draw replay the tones from the first level.
     */
    private static int lastDoubling = 0;       // drives the rising charge-up tones
    private static boolean cappedSoundPlayed = false; // one "full" tone per draw

    /** Charge time actually counted: capped at what the bow can afford, except in
     *  creative. */
    private static int effectiveTicks(Player player) {
        int ticks = player.m_21252_();
        if (player.m_150110_().f_35937_) return ticks;
        // Outside creative, extra ticks held past the affordable limit add no charge levels or
        // zoom.
        return Math.min(ticks, IronBowItem.maxAffordableTicks(player.m_21211_()));
    }

    /** A rising tone each time the draw reaches another charge level, plus one cue
     *  once the draw reaches what the bow can afford. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null || !drawing(player)) {
            lastDoubling = 0;
            cappedSoundPlayed = false;
            return;
        }
        int doubling = IronBowItem.charges(effectiveTicks(player));
        // A tone plays only when the level rises, never on every tick. Pitch example: level 5
        // gives 0.6 + 0.6 = 1.2. The 2.0 cap is reached from level 12 on.
        if (doubling > lastDoubling) {
            lastDoubling = doubling;
            float pitch = Math.min(2.0f, 0.6f + 0.12f * doubling); // higher as levels stack
            playLoud(SoundEvents.f_11841_, pitch);
            playLoud(SoundEvents.f_11745_, pitch);
        }
        // Creative players have no ceiling.
        boolean capped = !player.m_150110_().f_35937_
                && player.m_21252_() >= IronBowItem.maxAffordableTicks(player.m_21211_());
        // cappedSoundPlayed limits the cue to once per draw; it resets only when drawing stops.
        if (capped && !cappedSoundPlayed) {
            cappedSoundPlayed = true;
            playLoud(SoundEvents.f_11668_, 0.6f);
            playLoud(SoundEvents.f_11669_, 0.5f);
        }
    }

    private static void playLoud(SoundEvent sound, float pitch) {
        // A non-positional UI sound, so volume does not depend on where the player stands.
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(sound, pitch, 1.0f));
    }

    /** Aim steadiness: shrinks by a quarter per charge level, never below 0.05. */
    public static double aimFactor() {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null || !drawing(player)) return 1.0;
        // Example: 3 levels give 0.75^3 = 0.421875. Level 10 gives about 0.056, and from level 11
        // the result is held at 0.05. It returns 1.0 when not drawing.
        return Math.max(0.05, Math.pow(0.75, IronBowItem.charges(effectiveTicks(player))));
    }

    private static boolean drawing(Player player) {
        return player.m_6117_() && player.m_21211_().m_41720_()
                instanceof IronBowItem;
    }

    /** Slows movement with draw time, down to a standstill that also blocks
     *  jumping. Passengers are left alone. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Player player = event.getEntity();
        if (!drawing(player) || player.m_20159_()) return;
        // Unlike the charge effects, this uses raw use ticks. At 100 ticks the factor is 0.5, and
        // at 200 ticks or more it is 0.
        float factor = Math.max(0f, 1f - player.m_21252_() / 200.0f);
        event.getInput().f_108566_ *= factor;
        event.getInput().f_108567_ *= factor;
        // Clearing the jump flag at exactly zero is what makes full draw a standstill.
        if (factor == 0f) event.getInput().f_108572_ = false;
    }

    /** Zooms the FOV in with draw progress, plus an extra zoom that grows with
     *  the counted charge time. */
    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent event) {
        if (!drawing(event.getPlayer())) return;
        // Base zoom: full after 20 ticks, at most 15%, with squared easing.
        float progress = event.getPlayer().m_21252_() / 20.0f;
        progress = Math.min(progress, 1f);
        float eased = progress * progress;
        float newFov = event.getNewFovModifier();
        newFov *= 1f - eased * 0.15f;
        // Extra zoom approaches 0.35 exponentially. At 400 counted ticks it is 0.35*(1-e^-1) ≈
        // 0.221, so the full multiplier is 0.85*0.779 ≈ 0.662.
        float extra = MAX_EXTRA_ZOOM * (1f - (float) Math.exp(
                -effectiveTicks(event.getPlayer()) / EXTRA_ZOOM_TICKS));
        newFov *= 1f - extra;
        event.setNewFovModifier(newFov);
    }
}
