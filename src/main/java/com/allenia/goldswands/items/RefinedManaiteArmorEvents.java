/*
 * On each server-side END-phase player tick, awards an advancement while all four refined manaite
 * pieces are worn and keeps the player's mana capability in step with how many pieces are worn.
 * The bonus is the worn count times MANA_PER_PIECE, so it ranges from 0 to 24. Only the change
 * since the last stored bonus is applied to maximum mana; the stored bonus is then updated and the
 * client is synced. The full-set fraction constants are handed out as separate integer numerators
 * and denominators.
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

@Mod.EventBusSubscriber(modid = "goldswands")
public class RefinedManaiteArmorEvents {

    public static final int MANA_PER_PIECE = 6;

    // Full-set rate as a fraction, exposed through fullSetRateNumerator()/fullSetRateDenominator().
    private static final int FULL_SET_RATE_NUMERATOR = 1;
    private static final int FULL_SET_RATE_DENOMINATOR = 2;
    // Full-set delay as a fraction, exposed through fullSetDelayNumerator()/fullSetDelayDenominator().
    private static final int FULL_SET_DELAY_NUMERATOR = 2;
    private static final int FULL_SET_DELAY_DENOMINATOR = 3;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;

        Player player = event.player;

        if (hasFullRefinedManaiteSet(player)) {
            // This runs on every tick the full set is worn, not only on the tick it is first
            // completed.
            ModAdvancements.award(
                    player, "refined_taste", "full_set");
        }

        int wornBonus = countWornPieces(player) * MANA_PER_PIECE;
        player.getCapability(ManaCapabilityProvider.MANA)
                .ifPresent(cap -> {
                    if (wornBonus == cap.getRefinedArmorManaBonus()) return;
                    // Example: the stored bonus is 24 and the player removes one piece, so
                    // wornBonus is 18 and delta is -6. Maximum mana drops by 6 and the stored
                    // bonus becomes 18, so the next tick matches and returns early. Maximum mana
                    // must change before current mana is reapplied so the clamp uses the new
                    // limit.
                    int delta = wornBonus - cap.getRefinedArmorManaBonus();
                    cap.setMaxMana(cap.getMaxMana() + delta);
                    cap.setMana(cap.getMana()); // clamp to new max
                    cap.setRefinedArmorManaBonus(wornBonus);
                    ManaEvents.syncToClient(player, cap);
                });
    }

    public static int countWornPieces(Player player) {
        int count = 0;
        // Each slot counts only its own piece, compared by item identity, so a piece in the wrong
        // slot is not counted and the result stays between 0 and 4.
        if (isPiece(player.m_6844_(EquipmentSlot.HEAD).m_41720_(), ModItems.REFINED_MANAITE_HELMET.get())) count++;
        if (isPiece(player.m_6844_(EquipmentSlot.CHEST).m_41720_(), ModItems.REFINED_MANAITE_CHESTPLATE.get())) count++;
        if (isPiece(player.m_6844_(EquipmentSlot.LEGS).m_41720_(), ModItems.REFINED_MANAITE_LEGGINGS.get())) count++;
        if (isPiece(player.m_6844_(EquipmentSlot.FEET).m_41720_(), ModItems.REFINED_MANAITE_BOOTS.get())) count++;
        return count;
    }

    private static boolean isPiece(Item actual, Item expected) {
        return actual == expected;
    }

    public static boolean hasFullRefinedManaiteSet(Player player) {
        return countWornPieces(player) == 4;
    }

    public static int fullSetRateNumerator() { return FULL_SET_RATE_NUMERATOR; }
    public static int fullSetRateDenominator() { return FULL_SET_RATE_DENOMINATOR; }
    public static int fullSetDelayNumerator() { return FULL_SET_DELAY_NUMERATOR; }
    public static int fullSetDelayDenominator() { return FULL_SET_DELAY_DENOMINATOR; }
}
