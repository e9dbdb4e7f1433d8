/*
 * Slows the player and narrows the field of view while a GreatBowItem is being used. Both handlers
 * share the same drawing test.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.items.GreatBowItem;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side feedback while drawing a Great Bow: movement is slowed and the FOV
 * zooms in as the draw progresses.
 */
@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT)
public class GreatBowClientEvents {

    private static final float FULL_DRAW_ZOOM = 0.5f; // 50% FOV zoom at full draw

    /** Movement multiplier while drawing. */
    private static final float DRAW_SLOW = 0.40f;

    private static boolean drawing(Player player) {
        // This is true only while an item is in use and that item is a GreatBowItem.
        return player.m_6117_() && player.m_21211_().m_41720_() instanceof GreatBowItem;
    }

    /** Slow walking (and therefore sprinting) while drawing. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!drawing(event.getEntity())) return;
        // Leave a passenger's input alone.
        if (event.getEntity().m_20159_()) return;
        // Both input axes are scaled to 40%, so diagonal movement keeps its direction.
        event.getInput().f_108566_ *= DRAW_SLOW;
        event.getInput().f_108567_ *= DRAW_SLOW;
        return;
    }

    /** Zoom the FOV in as the draw progresses. */
    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent event) {
        if (!drawing(event.getPlayer())) return;
        // The draw counts as full at 25 ticks of use. The squared easing gives a slow start: at
        // 12.5 ticks progress is 0.5, eased is 0.25 and the FOV multiplier is 0.875. At 25 ticks
        // or more the multiplier is 0.5.
        float progress = event.getPlayer().m_21252_() / 25.0f;
        progress = Math.min(progress, 1f);
        float eased = progress * progress;
        float newFov = event.getNewFovModifier();
        // The value is multiplied onto the incoming modifier, so zoom from other sources stacks
        // instead of being replaced.
        newFov *= 1f - eased * FULL_DRAW_ZOOM;
        event.setNewFovModifier(newFov);
    }
}
