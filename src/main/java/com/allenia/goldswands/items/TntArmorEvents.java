/*
 * Makes TNT-material armor explode by two paths: onPieceBreaking, for a worn piece about to break,
 * and the living-tick handler registered on the Forge event bus. Both run only on the server,
 * recognise pieces through isTntArmor and blast at the wearer through explode. Both award the same
 * advancement when all four slots held TNT armor. Burning strips the pieces, so they go off once;
 * breaking leaves the other pieces in place.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Explosive behaviour of TNT armor: pieces blow up when they break or when the
 * wearer is on fire.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class TntArmorEvents {

    private static final float BREAK_POWER = 3.0f;
    /** Explosion power each burning piece adds to the blast. */
    private static final float FIRE_POWER_PER_PIECE = 4.0f;

    // The four worn armor slots; a full set fills all of them.
    private static final EquipmentSlot[] ARMOR_SLOTS = {
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    public static boolean isTntArmor(ItemStack stack) {
        // A stack counts only when its item is an ArmorItem whose material is the TntArmorMaterial
        // singleton; empty stacks and non-armor items give false.
        return stack.m_41720_() instanceof ArmorItem armor
            && armor.m_40401_() == TntArmorMaterial.INSTANCE;
    }

    /** Detonate once when a TNT armor piece is about to break. */
    public static void onPieceBreaking(LivingEntity wearer, EquipmentSlot slot) {
        // Server-side only — the explosion happens authoritatively.
        if (wearer.m_9236_().m_5776_()) return;
        if (slot.m_20743_() != EquipmentSlot.Type.ARMOR) return;
        if (!isTntArmor(wearer.m_6844_(slot))) return;

        // Is this break ending a full TNT set? (the breaking piece is still worn, so it counts too)
        boolean fullSet = true;
        // Example: with TNT helmet, chestplate and leggings but leather boots, the loop stops at
        // FEET with fullSet false, so only the 3.0 blast happens and no advancement is awarded.
        for (EquipmentSlot s : ARMOR_SLOTS) {
            if (!isTntArmor(wearer.m_6844_(s))) { fullSet = false; break; }
        }

        // Breaking one piece sets off a single blast.
        explode(wearer, BREAK_POWER);

        if (fullSet) {
            awardWellThatBlows(wearer);
        }
    }

    /** Grant the Well That Blows advancement. */
    private static void awardWellThatBlows(LivingEntity wearer) {
        ModAdvancements.award(wearer, "well_that_blows", "blew_up_in_full_set");
    }

    /**
     * While the wearer is on fire, every worn TNT armor piece is removed and they
     * all go off together in one blast.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity wearer = event.getEntity();
        if (wearer.m_9236_().m_5776_()) return;
        if (!wearer.m_6060_()) return;

        int firedPieces = 0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            if (isTntArmor(wearer.m_6844_(slot))) {
                // Emptying the slot before the blast means the next tick finds no TNT piece while
                // the wearer is still burning, so each piece detonates only once.
                wearer.m_8061_(slot, ItemStack.f_41583_);
                firedPieces++;
            }
        }
        if (firedPieces > 0) {
            // Power scales with the pieces removed this tick: two pieces give 8.0 and a full set
            // gives 16.0, all in one explosion.
            explode(wearer, FIRE_POWER_PER_PIECE * firedPieces);
        }

        if (firedPieces == ARMOR_SLOTS.length) {
            awardWellThatBlows(wearer);
        }
    }

    private static void explode(LivingEntity wearer, float power) {
        wearer.m_9236_().m_254849_(wearer, wearer.m_20185_(), wearer.m_20227_(0.0625), wearer.m_20189_(),
            power, Level.ExplosionInteraction.TNT);
    }
}
