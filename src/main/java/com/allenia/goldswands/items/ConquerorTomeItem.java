/*
 * Tome item that keeps its state on the ItemStack's NBT: an ordered string list of learned spell
 * keys plus an int index selecting one of them. All behaviour is exposed as static helpers taking
 * the stack, so callers read, copy-with-append and cast without holding an item instance. A cast
 * runs inside nested scopes: ModEffectStacking's spell-cast scope, then SpellDamageState.beginCast
 * for the player, then ConquerorTomeState only when the key is discounted. ForeignSpellRegistry
 * does the actual casting and cooldown bookkeeping. The cooldown query opens the same
 * ConquerorTomeState scope so what the tooltip or UI reports matches the live cast.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.spells.SpellDamageState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Conqueror Tome. Stores its own learned-spells NBT list (up to
 * {@link #MAX_SPELLS} entries) and casts the selected spell through
 * {@link ForeignSpellRegistry}, with a cost and cooldown discount for the
 * spells listed in {@link #isDiscounted(String)}.
 */
public class ConquerorTomeItem extends Item {

    /**
     * NBT key names; the learned list is a list of string tags and the selection is an int, both
     * read only when the stack has a tag.
     */
    private static final String TAG_SPELLS = "LearnedSpells";
    private static final String TAG_SELECTED = "SelectedSpell";

    /**
     * Only canLearnMore compares against this; withSpellAdded appends unconditionally, so the
     * limit holds only if callers test canLearnMore first.
     */
    public static final int MAX_SPELLS = 15;

    /** Eligible keys: cross-mod spells and researcher-boss capstones from
     *  {@link ForeignSpellRegistry}, plus the Sculk Tome's native spells. */
    public static boolean isEligibleKey(String key) {
        // Accepts a key if any one of the three sources contains it; the sets are not required to
        // be disjoint.
        return ForeignSpellRegistry.ALL_KEYS.contains(key)
                || ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET.contains(key)
                || SculkTomeItem.isNativeKey(key);
    }

    /** Researcher-boss capstones (see
     *  {@link ForeignSpellRegistry#RESEARCHER_BOSS_KEY_SET}) and Sonic Boom
     *  run at 1/3 mana cost and 1/3 cooldown when cast from this tome;
     *  everything else runs at full price. */
    public static boolean isDiscounted(String spellKeyString) {
        // Exact string match against the boss key set or the one literal key; any other key,
        // including a null one, gets full price.
        return ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET.contains(spellKeyString)
                || "goldswands:sonic_boom".equals(spellKeyString);
    }

    public ConquerorTomeItem() {
        super(new Item.Properties().m_41487_(1));
    }

    public static List<String> getLearnedSpells(ItemStack stack) {
        // A new list is built on every call, so changing the result never alters the stack; a
        // stack with no tag yields an empty list.
        List<String> result = new ArrayList<>();
        if (!stack.m_41782_()) return result;
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) result.add(list.m_128778_(i));
        return result;
    }

    public static boolean hasLearned(ItemStack stack, Item spellScroll) {
        // Matches on the scroll item's registry name in string form, the same form withSpellAdded
        // stores.
        return getLearnedSpells(stack).contains(ForgeRegistries.ITEMS.getKey(spellScroll).toString());
    }

    public static boolean canLearnMore(ItemStack stack) {
        return getLearnedSpells(stack).size() < MAX_SPELLS;
    }

    /**
     * Works on a copy and returns it, so the caller must put the returned stack in place of the
     * original. No duplicate check is made; callers use hasLearned to avoid learning a spell
     * twice.
     */
    public static ItemStack withSpellAdded(ItemStack tome, Item spellScroll) {
        ItemStack copy = tome.m_41777_();
        ListTag list = copy.m_41784_().m_128437_(TAG_SPELLS, Tag.TAG_STRING);
        list.add(StringTag.m_129297_(ForgeRegistries.ITEMS.getKey(spellScroll).toString()));
        // The list is written back under the same key so the copy carries the appended entry.
        copy.m_41784_().m_128365_(TAG_SPELLS, list);
        return copy;
    }

    public static int getSelectedSpellIndex(ItemStack stack) {
        // A tagless stack selects index 0. The stored value is not range-checked here; tryCastBody
        // and the tooltip both handle an index outside the learned list.
        if (!stack.m_41782_()) return 0;
        return stack.m_41783_().m_128451_(TAG_SELECTED);
    }

    /**
     * Zero out every shadow cooldown stored on this tome.
     */
    public static void resetCooldowns(ItemStack stack) {
        // Without a tag there is nothing to reset, so the registry is not called.
        if (!stack.m_41782_()) return;
        ForeignSpellRegistry.resetAllShadowCooldowns(stack.m_41783_());
    }

    /**
     * Mana cost of {@code spellKeyString} as this tome charges it — the
     * ForeignSpellRegistry base cost, ÷3 when {@link #isDiscounted(String)}.
     */
    public static int getManaCost(String spellKeyString) {
        int base = ForeignSpellRegistry.getManaCost(spellKeyString);
        // Integer division truncates: a base of 50 becomes 16, and any base below 3 becomes 0.
        return isDiscounted(spellKeyString) ? base / 3 : base;
    }

    /**
     * Cooldown of {@code spellKeyString} as this tome runs it — the
     * ForeignSpellRegistry default, ÷3 when {@link #isDiscounted(String)}.
     */
    public static int getSpellCooldown(String spellKeyString) {
        int base = ForeignSpellRegistry.getSpellCooldown(spellKeyString);
        // Same truncation as the mana cost: 100 ticks become 33.
        return isDiscounted(spellKeyString) ? base / 3 : base;
    }

    /**
     * Remaining ticks until {@code spellKeyString} is castable on this stack.
     * Discounted spells are measured inside a {@link ConquerorTomeState}
     * scope, matching the scope the live cast uses.
     */
    public static long getSpellCooldownRemainingTicks(net.minecraft.world.item.ItemStack stack, String spellKeyString, long gameTime) {
        // A tagless stack reports 0 remaining, meaning ready.
        if (!stack.m_41782_()) return 0L;
        boolean discounted = isDiscounted(spellKeyString);
        // begin and end are guarded by the same flag, so the scope is opened and closed exactly
        // once per discounted query even if the registry throws.
        if (discounted) ConquerorTomeState.begin();
        try {
            return ForeignSpellRegistry.getSpellCooldownRemainingTicks(stack.m_41783_(), spellKeyString, gameTime);
        } finally {
            if (discounted) ConquerorTomeState.end();
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Using the item does not cast; the held stack is returned unchanged and casting only
        // happens when tryCast is called.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /**
     * Casts the selected spell, bracketed by the spell-cast effect-stacking scope.
     *
     * <p>Returns without acting when the selected index is out of range or the
     * key has no element in {@link ForeignSpellRegistry}.
     */
    public static void tryCast(Level level, Player player, ItemStack stack) {
        // The scope opens before the try so the finally always closes one that was opened,
        // including when tryCastBody returns early.
        ModEffectStacking.beginSpellCast();
        try {
            tryCastBody(level, player, stack);
        } finally {
            ModEffectStacking.endSpellCast();
        }
    }

    private static void tryCastBody(Level level, Player player, ItemStack stack) {
        List<String> learned = getLearnedSpells(stack);
        int idx = getSelectedSpellIndex(stack);
        // Example: with 3 learned spells, an index of 3 or of -1 returns without casting or
        // opening the damage or tome scopes.
        if (idx < 0 || idx >= learned.size()) return;
        String spellKey = learned.get(idx);

        // Keys the registry can't resolve are not cast.
        if (ForeignSpellRegistry.elementOf(spellKey) == null) return;

        boolean discounted = isDiscounted(spellKey);

        // Spell damage is attributed to this player for the cast.
        SpellDamageState.beginCast(player);
        // ConquerorTomeState.scaleCooldown is one of the layers in CooldownSpeed.scaled, so the
        // registry's cooldown math during this call runs inside the discount scope.
        if (discounted) ConquerorTomeState.begin();
        try {
            ForeignSpellRegistry.tryCast(level, player, stack.m_41784_(), spellKey);
        } finally {
            if (discounted) ConquerorTomeState.end();
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Two fixed lines are always shown first, whether or not anything has been learned.
        tooltip.add(Component.m_237115_("item.goldswands.conqueror_tome.accepts_any")
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("item.goldswands.conqueror_tome.bonus")
                .m_130940_(ChatFormatting.AQUA));

        List<String> learned = getLearnedSpells(stack);
        if (learned.isEmpty()) {
            tooltip.add(Component.m_237115_("item.goldswands.conqueror_tome.empty")
                    .m_130940_(ChatFormatting.WHITE));
            return;
        }
        int selected = getSelectedSpellIndex(stack);
        // The header receives the learned count and the cap, e.g. 4 and 15.
        tooltip.add(Component.m_237110_("item.goldswands.conqueror_tome.spells_header",
                learned.size(), MAX_SPELLS)
                .m_130940_(ChatFormatting.WHITE));
        for (int i = 0; i < learned.size(); i++) {
            // Name lookup falls back in order: BlankSpellUtil's name, then the registered item's
            // name for a key that parses as a resource location, then the raw key as literal text.
            Component displayName = com.allenia.goldswands.items.BlankSpellUtil.resolveName(learned.get(i));
            if (displayName == null) {
                ResourceLocation rl = ResourceLocation.m_135820_(learned.get(i));
                Item spellItem = rl == null || !ForgeRegistries.ITEMS.containsKey(rl) ? null : ForgeRegistries.ITEMS.getValue(rl);
                displayName = spellItem != null
                        ? spellItem.m_41466_()
                        : Component.m_237113_(learned.get(i));
            }
            // The selected entry is yellow with a "» " prefix; the rest are gray with two spaces
            // so names stay aligned. An out-of-range selection highlights nothing.
            ChatFormatting fmt = (i == selected) ? ChatFormatting.YELLOW : ChatFormatting.GRAY;
            tooltip.add((i == selected ? Component.m_237113_("» ").m_7220_(displayName) : Component.m_237113_("  ").m_7220_(displayName))
                    .m_130940_(fmt));
        }
    }
}
