/*
 * Runs on each server-side player tick to grant the full-set advancement and keep max mana matched
 * to the manaite pieces worn. The worn count times the per-piece bonus is compared with the bonus
 * last applied, which is stored in the mana capability. Only the difference is added to max mana,
 * so repeated ticks never stack the bonus.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Keeps the player's max mana in sync with the manaite armor pieces worn. */
@Mod.EventBusSubscriber(modid = "goldswands")
public class ManaiteArmorEvents {

    public static final int MANA_PER_PIECE = 3;

    private static final int FULL_SET_RATE_NUMERATOR = 2;
    private static final int FULL_SET_RATE_DENOMINATOR = 3;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // END phase only, so this runs once per tick; the client is skipped and learns of changes
        // through the sync call.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;

        Player player = event.player;

        if (hasFullManaiteSet(player)) {
            // Called on every tick while all four pieces are worn.
            ModAdvancements.award(player, "wrapped_in_mana", "full_set");
        }

        // Bonus from what's worn now.
        int wornBonus = countWornPieces(player) * MANA_PER_PIECE;

        player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
            // Already in sync — nothing to change.
            if (wornBonus == cap.getArmorManaBonus()) return;

            // Shift max mana by the change in armor bonus (up or down).
            int delta = wornBonus - cap.getArmorManaBonus();
            // Example: the stored bonus is 6 (two pieces) and three are now worn, giving 9, so the
            // delta of +3 raises max mana by 3. Removing all pieces gives -6.
            cap.setMaxMana(cap.getMaxMana() + delta);
            cap.setMana(cap.getMana());
            // Recording the applied bonus makes the next tick see the capability as already in
            // sync.
            cap.setArmorManaBonus(wornBonus);
            ManaEvents.syncToClient(player, cap);
        });
    }

    public static int countWornPieces(Player player) {
        int count = 0;
        // Each slot counts only when it holds the exact registered manaite item for that slot, so
        // the result is 0 to 4.
        if (isPiece(player.m_6844_(EquipmentSlot.HEAD).m_41720_(), ModItems.MANAITE_HELMET.get())) count++;
        if (isPiece(player.m_6844_(EquipmentSlot.CHEST).m_41720_(), ModItems.MANAITE_CHESTPLATE.get())) count++;
        if (isPiece(player.m_6844_(EquipmentSlot.LEGS).m_41720_(), ModItems.MANAITE_LEGGINGS.get())) count++;
        if (isPiece(player.m_6844_(EquipmentSlot.FEET).m_41720_(), ModItems.MANAITE_BOOTS.get())) count++;
        return count;
    }

    /** Exact item match. */
    private static boolean isPiece(Item actual, Item expected) {
        return actual == expected;
    }

    public static boolean hasFullManaiteSet(Player player) {
        return countWornPieces(player) == 4;
    }

    public static int fullSetRateNumerator() {
        return FULL_SET_RATE_NUMERATOR;
    }

    public static int fullSetRateDenominator() {
        return FULL_SET_RATE_DENOMINATOR;
    }
}
