/*
 * Implements a stack-of-one tome that keeps an ordered list of learned spell keys in NBT and casts
 * the selected one through ForeignSpellRegistry. Learning goes through canLearnMore, hasLearned
 * and withSpellAdded, and the tooltip reads the same list back. Mana cost, cooldown and
 * remaining-cooldown queries delegate to the registry and are halved for keys in HEALING_KEYS.
 * Casts are wrapped in two paired begin/end brackets, ModEffectStacking's spell cast and
 * ClericTomeState for healing keys, each closed in a finally block so no state is left open if
 * casting throws.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.spells.SpellDamageState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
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
 * The Cleric's Tome: holds up to {@value #MAX_SPELLS} learned spells and casts
 * the selected one. Healing spells cost half the usual mana and cooldown.
 */
public class ClericTomeItem extends Item {

    private static final String TAG_SPELLS = "LearnedSpells";
    private static final String TAG_SELECTED = "SelectedSpell";

    public static final int MAX_SPELLS = 15;

    public ClericTomeItem() {
        super(new Item.Properties().m_41487_(1));
    }

    /** Whether the tome can learn the spell with this key. */
    public static boolean isEligibleKey(String itemKey) {
        // Eligibility is drawn from the registry's key sets and SculkTomeItem's native keys;
        // ClericSpells.KEYS is checked separately by isNativeKey.
        return ForeignSpellRegistry.ALL_KEYS.contains(itemKey)
                || ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET.contains(itemKey)
                || SculkTomeItem.isNativeKey(itemKey);
    }

    public static boolean isNativeKey(String itemKey) {
        return ClericSpells.KEYS.contains(itemKey);
    }

    public static List<String> getLearnedSpells(ItemStack stack) {
        // Always returns a new list, empty when the stack has no tag, so callers may change it
        // freely.
        List<String> result = new ArrayList<>();
        if (!stack.m_41782_()) return result;
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, 8);
        for (int i = 0; i < list.size(); i++) result.add(list.m_128778_(i));
        return result;
    }

    public static boolean hasLearned(ItemStack stack, Item spellItem) {
        // Compares by the item's registry name string, the same form withSpellAdded stores.
        return getLearnedSpells(stack)
                .contains(ForgeRegistries.ITEMS.getKey(spellItem).toString());
    }

    public static boolean canLearnMore(ItemStack stack) {
        // With 15 spells learned, no more can be added.
        return getLearnedSpells(stack).size() < MAX_SPELLS;
    }

    /** Returns a copy of the tome with the spell appended to its learned list. */
    public static ItemStack withSpellAdded(ItemStack tome, Item spellItem) {
        // The original tome is never changed; duplicates and the MAX_SPELLS limit are not checked
        // here, so callers check hasLearned and canLearnMore first.
        ItemStack copy = tome.m_41777_();
        ListTag list = copy.m_41784_().m_128437_(TAG_SPELLS, 8);
        list.add(StringTag.m_129297_(ForgeRegistries.ITEMS.getKey(spellItem).toString()));
        // The list is put back because a list read from a tag that lacks it is a fresh, detached
        // one.
        copy.m_41784_().m_128365_(TAG_SPELLS, list);
        return copy;
    }

    public static int getSelectedSpellIndex(ItemStack stack) {
        // Returns 0 without a tag and does not check range, so callers must compare it against the
        // learned list size.
        if (!stack.m_41782_()) return 0;
        return stack.m_41783_().m_128451_(TAG_SELECTED);
    }

    /** Clears the spell cooldowns stored on the tome. */
    public static void resetCooldowns(ItemStack stack) {
        if (!stack.m_41782_()) return;
        // Only a stack that already has a tag has cooldowns to clear; the clearing itself is left
        // to the registry.
        ForeignSpellRegistry.resetAllShadowCooldowns(stack.m_41783_());
    }

    /**
     * Healing spells cost half the normal mana and cooldown in this tome; other
     * spells are unchanged.
     */
    public static final java.util.Set<String> HEALING_KEYS = java.util.Set.of(
            ClericSpells.HEALTH_SHOT_KEY, ClericSpells.BANDAGE_KEY, ClericSpells.MEDKIT_KEY,
            ClericSpells.REGENERATION_KEY, ClericSpells.MANA_SPLICE_KEY, ClericSpells.MANA_GROWTH_KEY,
            "goldswands:life_steal", "goldswands:lust_for_blood",
            "goldswands:slick_stitches");

    /** The mana cost of {@code spellKey}, halved for healing spells. */
    public static int getManaCost(String spellKey) {
        int cost = ForeignSpellRegistry.getManaCost(spellKey);
        // Integer halving rounds down. A registry cost of 11 becomes 5, and 1 becomes 0.
        return HEALING_KEYS.contains(spellKey) ? cost / 2 : cost;
    }

    public static int getSpellCooldown(String spellKey) {
        int cd = ForeignSpellRegistry.getSpellCooldown(spellKey);
        // Cooldown halving also rounds down. A cooldown of 1560 ticks becomes 780.
        return HEALING_KEYS.contains(spellKey) ? cd / 2 : cd;
    }

    public static long getSpellCooldownRemainingTicks(ItemStack stack, String spellKey, long gameTime) {
        if (!stack.m_41782_()) return 0L;
        boolean projected = HEALING_KEYS.contains(spellKey);
        // The same bracket used when casting is applied here, so the remaining time reported
        // matches the cooldown a healing cast would actually use.
        if (projected) ClericTomeState.begin();
        try {
            return ForeignSpellRegistry.getSpellCooldownRemainingTicks(
                    stack.m_41783_(), spellKey, gameTime);
        } finally {
            if (projected) ClericTomeState.end();
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Right-click returns a pass with the held stack and casts nothing.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    public static void tryCast(Level level, Player player, ItemStack stack) {
        // Brackets the whole cast as a single spell cast for effect stacking.
        com.allenia.goldswands.effects.ModEffectStacking.beginSpellCast();
        try {
            tryCastBody(level, player, stack);
        } finally {
            // In a finally block, so the bracket is closed even when the cast throws.
            com.allenia.goldswands.effects.ModEffectStacking.endSpellCast();
        }
    }

    private static void tryCastBody(Level level, Player player, ItemStack stack) {
        List<String> learned = getLearnedSpells(stack);
        int selected = getSelectedSpellIndex(stack);
        // An unset or stale index outside the learned list silently cancels the cast.
        if (selected < 0 || selected >= learned.size()) return;
        String spellKey = learned.get(selected);
        // Keys the registry has no element for are skipped before any cast state is started.
        if (ForeignSpellRegistry.elementOf(spellKey) == null) return;

        boolean projected = HEALING_KEYS.contains(spellKey);
        SpellDamageState.beginCast(player);
        if (projected) ClericTomeState.begin(); // healing spells cast at half mana cost and cooldown
        try {
            // The registry does the cooldown, mana and effect work using the tome's tag, which is
            // created if absent.
            ForeignSpellRegistry.tryCast(level, player, stack.m_41784_(), spellKey);
        } finally {
            if (projected) ClericTomeState.end();
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.cleric_tome.accepts_any")
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("item.goldswands.cleric_tome.bonus")
                .m_130940_(ChatFormatting.AQUA));
        List<String> learned = getLearnedSpells(stack);
        // An empty tome shows only the header lines and an empty notice.
        if (learned.isEmpty()) {
            tooltip.add(Component.m_237115_("item.goldswands.cleric_tome.empty")
                    .m_130940_(ChatFormatting.WHITE));
            return;
        }
        int selected = getSelectedSpellIndex(stack);
        tooltip.add(Component.m_237110_("item.goldswands.cleric_tome.spells_header",
                learned.size(), MAX_SPELLS).m_130940_(ChatFormatting.WHITE));
        for (int i = 0; i < learned.size(); i++) {
            Component name = com.allenia.goldswands.items.BlankSpellUtil.resolveName(learned.get(i));
            // Names are resolved in order: BlankSpellUtil, then the registered item's name, then
            // the raw key string as a literal.
            if (name == null) {
                ResourceLocation rl = ResourceLocation.m_135820_(learned.get(i));
                Item spellItem = rl != null && ForgeRegistries.ITEMS.containsKey(rl) ? ForgeRegistries.ITEMS.getValue(rl) : null;
                name = spellItem != null ? spellItem.m_41466_() : Component.m_237113_(learned.get(i));
            }
            // When the selected index is out of range, no entry is highlighted.
            ChatFormatting fmt = (i == selected) ? ChatFormatting.YELLOW : ChatFormatting.GRAY;
            tooltip.add((i == selected ? Component.m_237113_("» ").m_7220_(name) : Component.m_237113_("  ").m_7220_(name))
                    .m_130940_(fmt));
        }
    }
}
