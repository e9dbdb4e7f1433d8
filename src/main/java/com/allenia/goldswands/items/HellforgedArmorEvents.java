/*
 * Checks each player at the END phase of every tick, as long as m_5776_() is false for the
 * player's level. When all four Hellforged pieces are worn, it calls awardOnce for forged_below
 * full_set and passes a 20-tick MobEffects.f_19607_ instance to ModEffectStacking under a fixed
 * key. The renewal happens only while the set check passes, so once a piece comes off nothing
 * extends the effect.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.effects.ModEffectStacking;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Events for the Hellforged armor -- full-set detection + the awards/buffs tied to it.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class HellforgedArmorEvents {

    /**
     * Every server tick while a player wears all four Hellforged pieces: grants the
     * {@code forged_below.full_set} advancement once, and re-grants a short (1-second) fire
     * resistance so it lapses on its own once the set is broken.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires on both phases and on both sides; only act once per server tick.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
        Player player = event.player;
        if (!hasFullHellforgedSet(player)) return;

        // This runs on every tick the set is worn, so repeats must be absorbed by awardOnce.
        ModAdvancements.awardOnce(player, "forged_below", "full_set");

        // The string key names this source to ModEffectStacking, so grants from the armor are told
        // apart from other grants of the same effect.
        ModEffectStacking.grant(player, "hellforged_armor_fire_resistance", new MobEffectInstance(
                MobEffects.f_19607_,
                20, // durationTicks -- a 1-second window, refreshed every tick above
                0,
                false, false // ambient, particles
        ));
    }

    /** True only when the player has one of each Hellforged piece equipped. */
    public static boolean hasFullHellforgedSet(Player player) {
        // The slots are checked in the order head, chest, legs, feet, and the && stops at the
        // first slot that does not match.
        return isPiece(player.m_6844_(EquipmentSlot.HEAD).m_41720_(), ModItems.HELLFORGED_HELMET.get())
                && isPiece(player.m_6844_(EquipmentSlot.CHEST).m_41720_(), ModItems.HELLFORGED_CHESTPLATE.get())
                && isPiece(player.m_6844_(EquipmentSlot.LEGS).m_41720_(), ModItems.HELLFORGED_LEGGINGS.get())
                && isPiece(player.m_6844_(EquipmentSlot.FEET).m_41720_(), ModItems.HELLFORGED_BOOTS.get());
    }

    private static boolean isPiece(Item actual, Item expected) {
        // Items are compared by identity, so damage, enchantments or NBT on the worn stack never
        // change the result.
        return actual == expected;
    }
}
