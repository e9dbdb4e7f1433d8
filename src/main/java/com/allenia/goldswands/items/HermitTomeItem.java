/*
 * Keeps spell registry keys as a string list in the tome's tag data, plus a selected index into
 * that list, and casts the selected entry. tryCast wraps castSelected in a ModEffectStacking
 * bracket. castSelected runs one of two paths: the Hermit page's own cast, or a hand-off to
 * ForeignSpellRegistry with the tome's tag as host, which is where shadow cooldowns are kept. Each
 * cast rolls for a free cast, and a free cast is bracketed by HermitFreeCastState. For a foreign
 * spell, a free cast also snapshots the shadow cooldown first and restores it afterwards. The
 * tooltip reads the same list and index to mark the selected entry.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.LongQuietState;
import com.allenia.goldswands.spells.SpellDamageState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
 * The Hermit's Tome. Like {@link SculkTomeItem}, it remembers the spells
 * learned into it by registry key and casts the selected one through
 * {@link ForeignSpellRegistry}, with a chance for the cast to be free.
 *
 * <p>It also knows one spell of its own, the Hermit page, which arms the
 * Long Quiet for 20 mana on a 6000-tick cooldown.
 */
public class HermitTomeItem extends Item {
    /**
     * Both tags live on the stack's own tag data. LearnedSpells keeps insertion order, and the
     * selected index counts into that order.
     */
    private static final String TAG_SPELLS = "LearnedSpells";
    private static final String TAG_SELECTED = "SelectedSpell";

    /**
     * Cap on learned entries, checked by canLearnMore and shown in the tooltip header as learned
     * out of MAX_SPELLS.
     */
    public static final int MAX_SPELLS = 15;

    /**
     * Percent chance for a foreign spell. A roll from 0 to 99 that lands below 15 makes the cast
     * free, so 15 of the 100 outcomes.
     */
    public static final int FREE_CAST_CHANCE = 15;
    /** Free-cast chance, in percent, for the Hermit page. */
    public static final int FREE_CAST_CHANCE_HERMIT_SPELL = 25;

    public HermitTomeItem() {
        super(new Item.Properties().m_41487_(1));
    }

    /** Can this registry key be stored in a tome: the Hermit page, any
     * known foreign spell, a Researcher boss spell, or the sculk tome's
     * native spell. */
    public static boolean isEligibleKey(String key) {
        if (isNativeKey(key)) {
            return true;
        }
        return ForeignSpellRegistry.ALL_KEYS.contains(key)
                || ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET.contains(key)
                || SculkTomeItem.isNativeKey(key);
    }

    public static boolean isNativeKey(String key) {
        return "goldswands:hermit_spell_page".equals(key);
    }

    public static List<String> getLearnedSpells(ItemStack stack) {
        List<String> result = new ArrayList<>();
        // A stack without tag data has learned nothing, and reading it this way never creates tag
        // data.
        if (!stack.m_41782_()) return result;
        // Type 8 selects string entries, which matches the StringTag values written by
        // withSpellAdded.
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, 8 /*STRING*/);
        for (int i = 0; i < list.size(); i++) result.add(list.m_128778_(i));
        return result;
    }

    public static boolean hasLearned(ItemStack stack, Item spell) {
        // Compares by the item's registry key string, the same form that withSpellAdded stores.
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        return getLearnedSpells(stack).contains(key);
    }

    public static boolean canLearnMore(ItemStack stack) {
        return getLearnedSpells(stack).size() < MAX_SPELLS;
    }

    /**
     * Works on a copy, so the passed stack is left as it was. It appends without checking the cap
     * or duplicates; canLearnMore and hasLearned are the separate checks for those.
     */
    public static ItemStack withSpellAdded(ItemStack tome, Item spell) {
        ItemStack copy = tome.m_41777_();
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        ListTag list = copy.m_41784_().m_128437_(TAG_SPELLS, 8 /*STRING*/);
        list.add(StringTag.m_129297_(key));
        // Puts the list back under the same key, which covers the case where the list that was
        // read was new and not yet attached.
        copy.m_41784_().m_128365_(TAG_SPELLS, list);
        return copy;
    }

    // --- Selection state ---
    public static int getSelectedSpellIndex(ItemStack stack) {
        // Defaults to 0, the first entry. castSelected still bounds-checks the index, because a
        // stored index can point past a shorter list.
        if (!stack.m_41782_()) return 0;
        return stack.m_41783_().m_128451_(TAG_SELECTED);
    }

    /** Wipes every spell's shadow cooldown stored on this tome. */
    public static void resetCooldowns(ItemStack stack) {
        if (!stack.m_41782_()) return;
        // Cooldowns live in this stack's own tag, so clearing them affects no other tome.
        ForeignSpellRegistry.resetAllShadowCooldowns(stack.m_41783_());
    }

    // --- Usage ---

    /** Mana cost by registry key; the Hermit page costs 20. */
    public static int getManaCost(String spellKey) {
        // The native key is answered here; every other key takes the registry's numbers.
        if (isNativeKey(spellKey)) return 20;
        return ForeignSpellRegistry.getManaCost(spellKey);
    }

    /** Cooldown in ticks by registry key; the Hermit page's is 6000. */
    public static int getSpellCooldown(String spellKey) {
        if (isNativeKey(spellKey)) return 6000;
        return ForeignSpellRegistry.getSpellCooldown(spellKey);
    }

    /** Remaining shadow cooldown stored on this tome; the Hermit page
     * keeps no cooldown on the tome and always reports 0. */
    public static long getSpellCooldownRemainingTicks(ItemStack stack, String spellKey, long now) {
        if (isNativeKey(spellKey)) return 0L;
        if (!stack.m_41782_()) return 0L;
        return ForeignSpellRegistry.getSpellCooldownRemainingTicks(stack.m_41783_(), spellKey, now);
    }

    /** Right-click does nothing by itself. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Returns the held stack unchanged. Casting starts only through tryCast.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** Casts whichever spell is currently selected (not the whole list). */
    public static void tryCast(Level level, Player player, ItemStack stack) {
        // The whole cast is one spell cast for ModEffectStacking.
        ModEffectStacking.beginSpellCast();
        // The finally makes endSpellCast run even when the cast throws, so the stacking bracket
        // never stays open.
        try {
            castSelected(level, player, stack);
        } finally {
            ModEffectStacking.endSpellCast();
        }
    }

    private static void castSelected(Level level, Player player, ItemStack stack) {
        List<String> learned = getLearnedSpells(stack);
        // An empty list, or an index outside it, casts nothing: no roll is made and no state
        // changes.
        if (learned.isEmpty()) return;
        int idx = getSelectedSpellIndex(stack);
        if (idx < 0 || idx >= learned.size()) return;
        String spellKey = learned.get(idx);
        if (isNativeKey(spellKey)) {
            // The Hermit page rolls its own, higher free-cast chance.
            int chanceNative = FREE_CAST_CHANCE_HERMIT_SPELL;
            // A roll below 25 of 100 makes this cast free. The free-cast state is begun only on a
            // hit, and the finally ends it only when it was begun.
            boolean freeNative = player.m_217043_().m_188503_(100) < chanceNative;
            if (freeNative)
                HermitFreeCastState.beginCast(player);
            try {
                castNativeKey(level, player, spellKey);
            } finally {
                if (freeNative)
                    HermitFreeCastState.endCast(player);
            }
            return;
        }
        // Keys with no element in the registry are dropped here, before any roll or state change.
        if (ForeignSpellRegistry.elementOf(spellKey) == null) return;

        int chance = "goldswands:hermit_spell_page".equals(spellKey)
                ? FREE_CAST_CHANCE_HERMIT_SPELL : FREE_CAST_CHANCE;
        // Example: with a chance of 15, a roll of 14 is free and a roll of 15 is not.
        boolean free = player.m_217043_().m_188503_(100) < chance;
        // The tome's tag is the host for the registry's shadow cooldowns. Unlike the readers
        // above, this call works even when the stack had no tag data yet.
        CompoundTag hostTag = stack.m_41784_();
        // The snapshot is taken only for a free cast, and before tryCast writes a new cooldown.
        // For a paid cast it stays null and is never read.
        CompoundTag cooldownSnapshot = free
                ? ForeignSpellRegistry.snapshotShadowCooldowns(hostTag, spellKey) : null;

        SpellDamageState.beginCast(player);
        if (free)
            HermitFreeCastState.beginCast(player);
        try {
            ForeignSpellRegistry.tryCast(level, player, hostTag, spellKey);
        } finally {
            if (free) {
                // A free cast puts the spell's shadow cooldown back as it was.
                HermitFreeCastState.endCast(player);
                // Runs inside the finally, so the snapshot is restored even when the cast throws.
                ForeignSpellRegistry.restoreShadowCooldowns(hostTag, spellKey, cooldownSnapshot);
            }
        }
    }

    /** The Hermit page's own cast: arms the Long Quiet for 20 mana once
     * its 6000-tick cooldown is over. Server side only. */
    public static void castNativeKey(Level level, Player player, String spellKey) {
        // Returns at once on the client, so mana use, arming and the sound happen only on the
        // server.
        if (level.m_5776_()) return;
        if (!isNativeKey(spellKey)) return;

        long now = level.m_46467_();
        // A Long Quiet that is already armed blocks a second charge and its mana spend.
        if (LongQuietState.isArmed(player)) return;
        // The cooldown start is passed as the stored end minus 6000, together with the 6000-tick
        // length; for example, an end at tick 12000 gives a start of 6000.
        if (!CooldownSpeed.isReady(player, now, LongQuietState.getCooldownEnd(player) - 6000L, 6000)) return;
        // Mana is checked before anything changes, so a failed check leaves the player untouched.
        // The 20 matches getManaCost for the native key.
        if (!ManaEvents.hasMana(player, 20)) return;

        ManaEvents.useMana(player, 20);
        // Arming comes before syncState, so the sync carries the armed state.
        LongQuietState.arm(player);
        LongQuietEvents.syncState(player);
        // A null player argument plays the sound to everyone nearby, the caster included.
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.6F, 1.4F);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.hermit_tome.flavor")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237115_("item.goldswands.hermit_tome.accepts_any")
                .m_130940_(ChatFormatting.GOLD));
        // Both chances are passed as arguments, so the tooltip shows the constants' current
        // values.
        tooltip.add(Component.m_237110_("item.goldswands.hermit_tome.free_cast",
                FREE_CAST_CHANCE, FREE_CAST_CHANCE_HERMIT_SPELL)
                .m_130940_(ChatFormatting.AQUA));
        List<String> learned = getLearnedSpells(stack);
        // An empty tome shows this single line in place of the list.
        if (learned.isEmpty()) {
            tooltip.add(Component.m_237115_("item.goldswands.hermit_tome.empty")
                    .m_130940_(ChatFormatting.DARK_GREEN));
        } else {
            int selected = getSelectedSpellIndex(stack);
            tooltip.add(Component.m_237110_("item.goldswands.hermit_tome.spells_header",
                    learned.size(), MAX_SPELLS)
                    .m_130940_(ChatFormatting.DARK_GREEN));
            for (int i = 0; i < learned.size(); i++) {
                // Blank spells name themselves; every other key goes through the item registry.
                Component blank = BlankSpellUtil.resolveName(learned.get(i));
                Component name;
                if (blank != null) {
                    name = blank;
                } else {
                    // A key that doesn't parse as a resource location, or that names no registered
                    // item, is shown as its raw key text.
                    ResourceLocation rl = ResourceLocation.m_135820_(learned.get(i));
                    Item item = rl != null && ForgeRegistries.ITEMS.containsKey(rl) ? ForgeRegistries.ITEMS.getValue(rl) : null;
                    name = item != null ? item.m_41466_() : Component.m_237113_(learned.get(i));
                }
                // The selected entry is yellow with a marker. The others are gray and indented by
                // two spaces so their names line up.
                ChatFormatting fmt = i == selected ? ChatFormatting.YELLOW : ChatFormatting.GRAY;
                tooltip.add((i == selected ? Component.m_237113_("» ").m_7220_(name) : Component.m_237113_("  ").m_7220_(name))
                        .m_130940_(fmt));
            }
        }
    }
}
