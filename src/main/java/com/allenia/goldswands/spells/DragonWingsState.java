/*
 * Grants timed dragon flight by storing an end tick in the player's persistent data and calling
 * SoulAbsorptionEvents.refreshDragonFlight whenever that tag is set or removed. A server-side
 * player tick removes the tag once game time reaches the end tick, and death removes it at once.
 * Both paths refresh flight, so it is re-evaluated without the tag.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.items.DragonArmorEvents;
import com.allenia.goldswands.items.SoulAbsorptionEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Dragon Wings: dragon flight for {@link #DURATION_TICKS} (scaled by cursed steel and
 * doubled with a dragon chestplate), ending when the time runs out or on death. */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DragonWingsState {

    private DragonWingsState() {}

    private static final String END_TAG = "GoldswandsDragonWingsEnd";

    /** 1 minute; a dragon chestplate doubles it. */
    public static final int DURATION_TICKS = 60 * 20;

    public static int durationFor(Player player) {
        // Cursed steel scaling comes first, then the chestplate doubling: with both, 1200 ticks
        // becomes 2400 and then 4800.
        int ticks = CursedSteelState.scaleDuration(DURATION_TICKS);
        if (DragonArmorEvents.wearing(player, EquipmentSlot.CHEST)) {
            ticks *= 2;
        }
        return ticks;
    }

    public static void start(Player player) {
        // Starting again overwrites the end tick, so a recast restarts the full duration rather
        // than adding to the time left.
        player.getPersistentData().m_128356_(END_TAG,
                player.m_9236_().m_46467_() + durationFor(player));
        SoulAbsorptionEvents.refreshDragonFlight(player);
    }

    public static boolean isActive(Player player) {
        // A missing tag reads as 0, which is not greater than the current game time, so no tag
        // means inactive.
        return player.getPersistentData().m_128454_(END_TAG)
                > player.m_9236_().m_46467_();
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Players without the tag are skipped, so flight is refreshed only once, on the tick the
        // timer runs out.
        if (!player.getPersistentData().m_128441_(END_TAG)) return;
        if (!isActive(player)) {
            player.getPersistentData().m_128473_(END_TAG);
            SoulAbsorptionEvents.refreshDragonFlight(player);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // The wings end on death.
        if (event.getEntity() instanceof Player p
                && p.getPersistentData().m_128441_(END_TAG)) {
            p.getPersistentData().m_128473_(END_TAG);
            SoulAbsorptionEvents.refreshDragonFlight(p);
        }
    }

}
