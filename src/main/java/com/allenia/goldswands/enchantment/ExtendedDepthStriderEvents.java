/*
 * Keeps a swim speed bonus on each player in step with the level of
 * ModEnchantments.DEPTH_STRIDER_V on the stack in their feet slot. On each server-side end-of-tick
 * player event, the handler takes the level above 3 and turns it into a MULTIPLY_TOTAL amount. It
 * then adds, replaces or removes one attribute modifier identified by a fixed UUID. No other state
 * is kept: the modifier on the attribute itself records what was applied on earlier ticks.
 */
package com.allenia.goldswands.enchantment;

import com.allenia.goldswands.items.ModEnchantments;

import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class ExtendedDepthStriderEvents {
    /**
     * The ID is fixed so that each tick's lookup and removal target the modifier added on earlier
     * ticks.
     */
    private static final UUID SWIM_BOOST_ID = UUID.fromString("2a2f6a0e-4b9a-4b3e-9b1e-9f2f1f0c9e11");
    /**
     * Fraction added per extra level: level 5 gives 2 extra levels and 0.15 * 2 = 0.3, which
     * MULTIPLY_TOTAL applies as a 30% rise in total swim speed.
     */
    private static final double BOOST_PER_EXTRA_LEVEL = 0.15;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The event fires in both phases and on both sides, so this filter limits the update to
        // once per tick, on the server only.
        if (event.phase != TickEvent.Phase.END || event.side.isClient()) {
            return;
        }

        Player player = event.player;
        AttributeInstance swimSpeed = player.m_21051_(ForgeMod.SWIM_SPEED.get());
        // Players without the swim speed attribute are left untouched.
        if (swimSpeed == null) {
            return;
        }

        // Levels above vanilla's max of 3 add a swim speed multiplier
        ItemStack boots = player.m_6844_(EquipmentSlot.FEET);
        int level = EnchantmentHelper.m_44843_(ModEnchantments.DEPTH_STRIDER_V.get(), boots);
        // Clamped at zero so that any level of 3 or below, 0 included, yields no bonus rather than
        // a negative one.
        int extraLevels = Math.max(0, level - 3);

        AttributeModifier existing = swimSpeed.m_22111_(SWIM_BOOST_ID);
        double desiredAmount = BOOST_PER_EXTRA_LEVEL * extraLevels;

        // With no extra levels, a leftover modifier is removed, so the boost ends on the first
        // tick after the level drops to 3 or below.
        if (extraLevels <= 0) {
            if (existing != null) {
                swimSpeed.m_22120_(SWIM_BOOST_ID);
            }
            return;
        }

        // Exact double comparison works because desiredAmount comes from the same expression every
        // tick, so an unchanged level skips the remove-and-add.
        if (existing != null && existing.m_22218_() == desiredAmount) {
            return;
        }

        // The old modifier is removed first so that the new amount replaces it instead of sitting
        // beside it under the same UUID.
        if (existing != null) {
            swimSpeed.m_22120_(SWIM_BOOST_ID);
        }

        swimSpeed.m_22118_(new AttributeModifier(
                SWIM_BOOST_ID,
                "goldswands_depth_strider_v",
                desiredAmount,
                AttributeModifier.Operation.MULTIPLY_TOTAL
        ));
    }
}
