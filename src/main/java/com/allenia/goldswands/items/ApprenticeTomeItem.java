/*
 * Tome item that stores a list of learned spell keys and a selected index in the stack's NBT, and
 * casts the selected spell through ForeignSpellRegistry. Learning goes through withSpellAdded on a
 * copy, and reads go through getLearnedSpells. tryCast wraps each cast in ModEffectStacking plus
 * either NoviceTomeState or ApprenticeTomeState, chosen by whether the stack's item is a
 * NoviceTomeItem, so the registry sees the matching context. The tooltip lists the learned spells
 * and marks the selected one.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.spells.SpellDamageState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

public class ApprenticeTomeItem extends Item {
    private static final String TAG_SPELLS = "LearnedSpells";
    private static final String TAG_SELECTED = "SelectedSpell";
    public static final int MAX_SPELLS = 15;

    /**
     * Keys from the foreign registry, the researcher boss keys and sonic_boom, frozen with
     * Set.copyOf so the shared set cannot be changed.
     */
    public static final Set<String> ELIGIBLE_KEYS;
    static {
        Set<String> keys = new HashSet<>(ForeignSpellRegistry.ALL_KEYS);
        keys.addAll(ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET);
        keys.add("goldswands:sonic_boom");
        ELIGIBLE_KEYS = Set.copyOf(keys);
    }

    public ApprenticeTomeItem() {
        super(new Properties().m_41487_(1));
    }

    public static List<String> getLearnedSpells(ItemStack stack) {
        List<String> result = new ArrayList<>();
        if (!stack.m_41782_()) return result;
        // Type 8 is the NBT string tag type; a list stored with another element type reads back as
        // empty.
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, 8);
        for (int i = 0; i < list.size(); i++) {
            result.add(list.m_128778_(i));
        }
        return result;
    }

    public static boolean hasLearned(ItemStack stack, Item spell) {
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        return getLearnedSpells(stack).contains(key);
    }

    public static boolean canLearnMore(ItemStack stack) {
        return getLearnedSpells(stack).size() < MAX_SPELLS;
    }

    /**
     * Works on a copy, leaving the given stack unchanged. It appends without checks, so a repeated
     * key is stored twice and the count can exceed MAX_SPELLS unless hasLearned and canLearnMore
     * are tested first. The list is put back into the tag because it may be a new list when the
     * tag had none.
     */
    public static ItemStack withSpellAdded(ItemStack tome, Item spell) {
        ItemStack copy = tome.m_41777_();
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        ListTag list = copy.m_41784_().m_128437_(TAG_SPELLS, 8);
        list.add(StringTag.m_129297_(key));
        copy.m_41784_().m_128365_(TAG_SPELLS, list);
        return copy;
    }

    public static int getSelectedSpellIndex(ItemStack stack) {
        if (!stack.m_41782_()) return 0;
        // A missing tag reads as 0, the first spell.
        return stack.m_41783_().m_128451_(TAG_SELECTED);
    }

    public static void resetCooldowns(ItemStack stack) {
        if (!stack.m_41782_()) return;
        ForeignSpellRegistry.resetAllShadowCooldowns(stack.m_41783_());
    }

    public static int getManaCost(String spellKey) {
        int base = ForeignSpellRegistry.getManaCost(spellKey);
        // Adds a 50% surcharge, rounded up: base 5 gives 7.5, then 8; base 4 gives exactly 6.
        return (int) Math.ceil(base * 1.5);
    }

    public static int getSpellCooldown(String spellKey) {
        return ForeignSpellRegistry.getSpellCooldown(spellKey);
    }

    public static long getSpellCooldownRemainingTicks(ItemStack stack, String spellKey, long now) {
        if (!stack.m_41782_()) return 0L;
        // Novice tomes read cooldowns inside NoviceTomeState begin/end so the registry applies the
        // novice context; end runs in finally even if the lookup throws.
        if (!(stack.m_41720_() instanceof NoviceTomeItem)) {
            return ForeignSpellRegistry.getSpellCooldownRemainingTicks(stack.m_41783_(), spellKey, now);
        }
        NoviceTomeState.begin();
        try {
            return ForeignSpellRegistry.getSpellCooldownRemainingTicks(stack.m_41783_(), spellKey, now);
        } finally {
            NoviceTomeState.end();
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    public static void tryCast(Level level, Player player, ItemStack stack) {
        // endSpellCast runs in finally, so a failed cast never leaves the spell-cast state open.
        ModEffectStacking.beginSpellCast();
        try {
            tryCastBody(level, player, stack);
        } finally {
            ModEffectStacking.endSpellCast();
        }
    }

    private static void tryCastBody(Level level, Player player, ItemStack stack) {
        List<String> learned = getLearnedSpells(stack);
        if (learned.isEmpty()) {
            return;
        }

        int idx = getSelectedSpellIndex(stack);
        // An out-of-range index, such as 3 with only 2 learned spells, casts nothing.
        if (idx < 0 || idx >= learned.size()) return;
        String spellKey = learned.get(idx);

        // Keys the registry has no element for are skipped before any state is opened.
        if (ForeignSpellRegistry.elementOf(spellKey) == null) return;

        boolean novice = stack.m_41720_() instanceof NoviceTomeItem;
        if (novice) NoviceTomeState.begin();
        else ApprenticeTomeState.beginCast(player);
        SpellDamageState.beginCast(player);
        try {
            ForeignSpellRegistry.tryCast(level, player, stack.m_41784_(), spellKey);
        } finally {
            // Whichever state was begun above is ended in finally, matching the novice flag
            // computed before the cast.
            if (novice) NoviceTomeState.end();
            else ApprenticeTomeState.endCast(player);
        }
    }

    /**
     * Subclasses can override this to reuse the tooltip under another translation prefix.
     */
    protected String langPrefix() {
        return "item.goldswands.apprentice_tome";
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        String prefix = langPrefix();
        tooltip.add(Component.m_237115_(prefix + ".accepts_any").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_(prefix + ".surcharge").m_130940_(ChatFormatting.RED));
        List<String> learned = getLearnedSpells(stack);
        if (learned.isEmpty()) {
            tooltip.add(Component.m_237115_(prefix + ".empty").m_130940_(ChatFormatting.DARK_GREEN));
        } else {
            int selected = getSelectedSpellIndex(stack);
            tooltip.add(Component.m_237110_(prefix + ".spells_header", learned.size(), MAX_SPELLS).m_130940_(ChatFormatting.DARK_GREEN));
            for (int i = 0; i < learned.size(); i++) {
                // Names resolve in order: BlankSpellUtil's name, then the registered item's name,
                // then the raw key text when the key does not parse or no item is registered.
                Component blank = BlankSpellUtil.resolveName(learned.get(i));
                Component name;
                if (blank != null) {
                    name = blank;
                } else {
                    ResourceLocation rl = ResourceLocation.m_135820_(learned.get(i));
                    Item item = rl != null && ForgeRegistries.ITEMS.containsKey(rl) ? ForgeRegistries.ITEMS.getValue(rl) : null;
                    name = item != null ? item.m_41466_() : Component.m_237113_(learned.get(i));
                }
                ChatFormatting fmt = i == selected ? ChatFormatting.YELLOW : ChatFormatting.GRAY;
                // The selected spell is prefixed with » and shown in yellow; the others are
                // indented two spaces so the names line up.
                tooltip.add(i == selected ? Component.m_237113_("» ").m_7220_(name).m_130940_(fmt) : Component.m_237113_("  ").m_7220_(name).m_130940_(fmt));
            }
        }
    }
}
