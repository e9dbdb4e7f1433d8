/*
 * Casts a randomly rolled wild spell on use, with a five-second cooldown checked against world
 * game time and 150 uses of durability.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.spells.SpellCaster;
import com.allenia.goldswands.spells.WildSpell;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class WildMagicWandItem extends Item {

    private static final int COOLDOWN_TICKS = 100; // 5 seconds

    public WildMagicWandItem() {
        super(new Item.Properties().m_41503_(150));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        long now = level.m_46467_();
        // A failed result both blocks the cast and leaves the recorded cast time unchanged.
        if (!WandCooldown.isReady(stack, player, now, COOLDOWN_TICKS)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // Rolling, casting, wear and sounds happen only on the server, so the spell is rolled once
        // per use.
        if (!level.f_46443_) {
            WildSpell spell = SpellCaster.rollSpell();
            SpellCaster.castSpell(spell, player, level);
            // Costs one durability per cast; the callback runs when the wand breaks in that hand.
            stack.m_41622_(1, player, p -> p.m_21190_(hand));

            level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 1.0F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 1.0F);
        }

        // Runs on both client and server, after the side check, so each side stores the cast time.
        WandCooldown.recordCast(stack, player, now);
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Always returns true, so the wand always has the enchantment glint.
        return true;
    }
}
