/*
 * Each use draws one key at random from spellKeys and casts it through caster on a new ItemStack
 * of tomeItem. The spell's saved state lives in the wand's own tag under a key derived from the
 * spell key. It seeds the scratch tome before the cast and is written back afterwards, while
 * TrueWildMagicState brackets the call. WandCooldown gates every use and records it.
 */
package com.allenia.goldswands.items;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Wand driven by an elemental tome. Every cast picks a random spell from the
 * given pool, builds a scratch tome holding just that spell, casts it through
 * the tome's normal cast path, and stores the resulting state back on the
 * wand under a per-spell key.
 */
public class ElementalWildMagicWandItem extends Item {
    /**
     * Minimum ticks between uses, passed to WandCooldown.isReady.
     */
    private static final int COOLDOWN_TICKS = 100;

    /**
     * Pool the random roll draws from; each entry also names its own saved-state key.
     */
    private final String[] spellKeys;
    private final Supplier<Item> tomeItem;
    /**
     * Given by the constructor; the wand only builds the tome stack and leaves the casting to
     * this.
     */
    private final TomeCaster caster;

    @FunctionalInterface
    public interface TomeCaster {
        void tryCast(Level level, Player player, ItemStack tome);
    }

    public ElementalWildMagicWandItem(String[] spellKeys, Supplier<Item> tomeItem, TomeCaster caster) {
        super(new Item.Properties().m_41503_(150));
        this.spellKeys = spellKeys;
        this.tomeItem = tomeItem;
        this.caster = caster;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        long now = level.m_46467_();
        if (!WandCooldown.isReady(stack, player, now, COOLDOWN_TICKS)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!level.m_5776_()) {
            // A fresh entry of spellKeys is picked with the level's random source on every use.
            String key = spellKeys[level.m_213780_().m_188503_(spellKeys.length)];
            // Each rolled spell keeps its own saved state on the wand, so
            // values such as cooldowns carry over between casts of that spell;
            // the learned list and selected slot are reset to just this key.
            String stateKey = "SpellState_" + key.replace(':', '_');
            // Colons in the key are replaced, so fire:bolt is stored under SpellState_fire_bolt in
            // the wand's tag.
            CompoundTag wandTag = stack.m_41784_();
            // The state saved from earlier rolls of this key is the starting point for this cast.
            CompoundTag spellState = wandTag.m_128469_(stateKey).m_6426_();
            ListTag learned = new ListTag();
            learned.add(StringTag.m_129297_(key));
            spellState.m_128365_("LearnedSpells", learned);
            spellState.m_128405_("SelectedSpell", 0);
            ItemStack shadow = new ItemStack(tomeItem.get());
            shadow.m_41751_(spellState);
            // finally makes endCast run even if the cast throws, so the player is never left
            // between beginCast and endCast.
            TrueWildMagicState.beginCast(player);
            try {
                caster.tryCast(level, player, shadow);
            } finally {
                TrueWildMagicState.endCast(player);
            }
            // Persist the scratch tome's resulting state onto the wand.
            wandTag.m_128365_(stateKey, shadow.m_41784_());
            // Each use costs one point of the stack's damage; the callback is given the wielder
            // and calls m_21190_ with the hand used.
            stack.m_41622_(1, player, wielder -> wielder.m_21190_(hand));
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 1.0F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        // This runs whatever m_5776_ returns, using the same now that isReady was checked against.
        WandCooldown.recordCast(stack, player, now);
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
