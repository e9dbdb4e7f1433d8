/*
 * Wand that summons a temporary allay. summon needs a non-empty off-hand and copies one item of
 * it, tagged as a template, into the allay's main hand. It then points the allay's f_217778_
 * memory at the player's UUID and registers the allay with WandSummonUtil for LIFETIME_TICKS
 * before adding it to the level. isTemplate recognizes the tagged copy.
 */
package com.allenia.goldswands.items;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Summons an allay carrying your off-hand item, tracked via {@link WandSummonUtil}. */
public class AllayBeaconWandItem extends SummonWandItem {
    /**
     * Passed to SummonWandItem together with COOLDOWN_TICKS.
     */
    private static final int MANA_COST = 5;
    /**
     * 40 × 60 = 2400 ticks.
     */
    private static final int COOLDOWN_TICKS = 40 * 60;
    /**
     * 180 × 20 = 3600 ticks, handed to WandSummonUtil.mark.
     */
    private static final int LIFETIME_TICKS = 180 * 20;
    public static final String TEMPLATE_TAG = "GoldswandsAllayTemplate";

    public AllayBeaconWandItem() {
        super(MANA_COST, COOLDOWN_TICKS);
    }

    @Override
    protected boolean summon(ServerLevel level, Player player) {
        ItemStack offhand = player.m_21120_(InteractionHand.OFF_HAND);
        if (offhand.m_41619_()) {
            player.m_5661_(Component.m_237113_("\u00a7eHold the item to fetch in your off-hand."), true);
            // Returning false reports that nothing was summoned; only the message is shown.
            return false;
        }

        Allay allay = EntityType.f_217014_.m_20615_(level);
        if (allay == null) return false;

        // One-item copy of the off-hand stack, tagged as a template.
        ItemStack template = offhand.m_255036_(1);
        template.m_41784_().m_128379_(TEMPLATE_TAG, true);
        // One block above the player's position, with the player's yaw and zero pitch.
        allay.m_7678_(player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), player.m_146908_(), 0);
        allay.m_21008_(InteractionHand.MAIN_HAND, template);
        allay.m_6274_().m_21879_(MemoryModuleType.f_217778_, player.m_20148_());
        // Marked before m_7967_ adds it, so the allay is already tracked when it enters the level.
        WandSummonUtil.mark(allay, player, "allay", LIFETIME_TICKS);
        level.m_7967_(allay);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215670_, SoundSource.PLAYERS, 1.0f, 1.0f);
        // True is returned only after the allay is added and the sound has played.
        return true;
    }

    public static boolean isTemplate(ItemStack stack) {
        // A stack with no tag returns false before the tag is read; otherwise the TEMPLATE_TAG
        // boolean decides.
        return stack.m_41782_() && stack.m_41783_().m_128471_(TEMPLATE_TAG);
    }
}
