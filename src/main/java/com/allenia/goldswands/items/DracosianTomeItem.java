/*
 * Stores a tome's learned spells as an ordered list of registry-key strings on the stack's tag,
 * along with a selected index into that list, and casts the selected spell through
 * ForeignSpellRegistry. divisorFor chooses the discount for a key. getManaCost and
 * getSpellCooldown divide the registry values directly. Cooldown queries and casts instead open a
 * DracosianTomeState scope, so the registry code scales its own values while the scope is open.
 * Right-click use does nothing, so casting must go through tryCast, which wraps the cast in
 * ModEffectStacking and SpellDamageState scopes. The tooltip lists every learned spell and marks
 * the selected one.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.spells.SpellDamageState;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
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
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The Dracosian Tome — holds up to {@link #MAX_SPELLS} learned spells.
 * Dracosian spells cost and cool down at a third, evil spells at half.
 */
public class DracosianTomeItem extends Item {

    /**
     * Tag key for the learned-spell list; its order matters because TAG_SELECTED is an index into
     * it.
     */
    private static final String TAG_SPELLS = "LearnedSpells";
    /**
     * Tag key for the int index of the selected spell; a tag without it reads as 0.
     */
    private static final String TAG_SELECTED = "SelectedSpell";

    /**
     * Only canLearnMore enforces this cap; withSpellAdded appends without checking it, so callers
     * check first.
     */
    public static final int MAX_SPELLS = 15;

    /** Evil-spell keys that get the 2× discount. */
    public static final Set<String> EVIL_KEYS = Set.of(
            "goldswands:blood_bath",
            "goldswands:heart_of_pride",
            "goldswands:barbarians_wrath",
            "goldswands:lust_for_blood",
            "goldswands:red_with_envy",
            "goldswands:barbarous_gluttony",
            "goldswands:vampiric_greed",
            "goldswands:barbaric_sloth",
            "goldswands:wither_skull",
            "goldswands:wither",
            "goldswands:demon_fists",
            "goldswands:necrotic_golems",
            "goldswands:soul_absorption",
            "goldswands:soul_rupture",
            "goldswands:soul_burn",
            "goldswands:soul_laser",
            "goldswands:soul_drainage",
            "goldswands:spinal_siphon",
            "goldswands:death_match",
            "goldswands:second_sun",
            "goldswands:corruption",
            "goldswands:lava_rain",
            "goldswands:void_puncture",
            "goldswands:void_of_fate",
            "goldswands:void_rift",
            "goldswands:banish",
            "goldswands:containment_breach",
            "goldswands:unstable_fusion",
            "goldswands:visions_of_evil",
            "goldswands:summon_vexes",
            "goldswands:evoker_fangs"
    );

    /** Tome-discount divisor for a spell key: 3 for dracosian (huge
     *  discount), 2 for evil, 1 for unlisted. */
    public static int divisorFor(String key) {
        // Dracosian membership is tested first, so a key in both sets gets 3: a dracosian spell
        // costing 90 mana drops to 30.
        if (DracosianSpells.KEYS.contains(key)) return 3;
        if (EVIL_KEYS.contains(key)) return 2;
        return 1;
    }

    /** True iff casting {@code key} via this tome gets the discount. */
    public static boolean isDiscounted(String key, @Nullable Player player) {
        // The result depends on the key alone; the player argument is not read.
        return divisorFor(key) > 1;
    }

    /** Client-side local player, or null when not running on a client. */
    @Nullable
    private static Player localPlayer() {
        // Minecraft is referenced only inside ClientPlayer, and that nested class is loaded only
        // when get() runs, which happens only on a client dist.
        return FMLEnvironment.dist.isClient() ? ClientPlayer.get() : null;
    }

    private static final class ClientPlayer {
        static Player get() {
            return Minecraft.m_91087_().f_91074_;
        }
    }

    public DracosianTomeItem() {
        super(new Properties().m_41487_(1));
    }

    public static boolean isEligibleKey(String key) {
        // A key is eligible if it is a native Dracosian key, any foreign registry key, a
        // researcher boss key, or a key native to the sculk tome.
        return DracosianSpells.KEYS.contains(key)
                || ForeignSpellRegistry.ALL_KEYS.contains(key)
                || ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET.contains(key)
                || SculkTomeItem.isNativeKey(key);
    }

    public static List<String> getLearnedSpells(ItemStack stack) {
        List<String> result = new ArrayList<>();
        // A stack with no tag has learned nothing and yields an empty, mutable list.
        if (!stack.m_41782_()) return result;
        // 8 = string tag type
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, 8);
        for (int i = 0; i < list.size(); i++) {
            // Entries are copied in stored order, so list positions match the selected index.
            result.add(list.m_128778_(i));
        }
        return result;
    }

    public static boolean hasLearned(ItemStack stack, Item spell) {
        // Matches against the full registry id string, such as "goldswands:wither".
        return getLearnedSpells(stack).contains(ForgeRegistries.ITEMS.getKey(spell).toString());
    }

    public static boolean canLearnMore(ItemStack stack) {
        return getLearnedSpells(stack).size() < MAX_SPELLS;
    }

    public static ItemStack withSpellAdded(ItemStack tome, Item spell) {
        // The passed tome is left unchanged; the caller must put the returned copy where the tome
        // belongs, and duplicate keys are not filtered out.
        ItemStack copy = tome.m_41777_();
        ListTag list = copy.m_41784_().m_128437_(TAG_SPELLS, 8);
        list.add(StringTag.m_129297_(ForgeRegistries.ITEMS.getKey(spell).toString()));
        // Writing the list back stores it even when it was newly created because the tag had no
        // list yet.
        copy.m_41784_().m_128365_(TAG_SPELLS, list);
        return copy;
    }

    public static int getSelectedSpellIndex(ItemStack stack) {
        if (!stack.m_41782_()) return 0;
        // No clamping happens here; castInner bounds-checks the index before using it.
        return stack.m_41783_().m_128451_(TAG_SELECTED);
    }

    /** Clears every spell cooldown stored on this tome. */
    public static void resetCooldowns(ItemStack stack) {
        if (!stack.m_41782_()) return;
        ForeignSpellRegistry.resetAllShadowCooldowns(stack.m_41783_());
    }

    public static int getManaCost(String spellKey) {
        int cost = ForeignSpellRegistry.getManaCost(spellKey);
        // Integer division drops the remainder: a dracosian spell costing 50 gives 16, and an
        // unlisted key keeps its full cost.
        return cost / divisorFor(spellKey);
    }

    public static int getSpellCooldown(String spellKey) {
        int cooldown = ForeignSpellRegistry.getSpellCooldown(spellKey);
        // An evil spell with a 100-tick cooldown gives 50.
        return cooldown / divisorFor(spellKey);
    }

    public static long getSpellCooldownRemainingTicks(ItemStack stack, String spellKey, long now) {
        if (!stack.m_41782_()) return 0;
        final boolean discounted = isDiscounted(spellKey, localPlayer());
        // The scope lets the registry's remaining-tick calculation see the divisor, and the
        // finally block closes it even if the registry throws, keeping the per-thread depth
        // balanced.
        if (discounted) DracosianTomeState.begin(divisorFor(spellKey));
        try {
            return ForeignSpellRegistry.getSpellCooldownRemainingTicks(
                    stack.m_41783_(), spellKey, now);
        } finally {
            if (discounted) DracosianTomeState.end();
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Don't cast on use — use tryCast() explicitly
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    public static void tryCast(Level level, Player player, ItemStack stack) {
        // Hold the spell-cast scope over the whole cast so nested
        // attacks dealt during it count as part of this cast.
        ModEffectStacking.beginSpellCast();
        // The finally block ends the spell-cast scope even when the cast throws, so the scope is
        // never left open.
        try {
            castInner(level, player, stack);
        } finally {
            ModEffectStacking.endSpellCast();
        }
    }

    private static void castInner(Level level, Player player, ItemStack stack) {
        List<String> learned = getLearnedSpells(stack);
        int idx = getSelectedSpellIndex(stack);
        // An out-of-range index, such as 5 with three learned spells or any index on an empty
        // tome, casts nothing.
        if (idx < 0 || idx >= learned.size()) return;
        String spellKey = learned.get(idx);
        // Keys for which the registry reports no element are dropped before any state is opened.
        if (ForeignSpellRegistry.elementOf(spellKey) == null) return;
        final boolean discounted = isDiscounted(spellKey, player);
        // This begins for every cast that reaches this point, whether or not it is discounted, and
        // it sits outside the try.
        SpellDamageState.beginCast(player);
        if (discounted) DracosianTomeState.begin(divisorFor(spellKey));
        try {
            // Passes the tome's own tag, created if absent, so the registry keeps cooldowns on
            // this stack.
            ForeignSpellRegistry.tryCast(level, player, stack.m_41784_(), spellKey);
        } finally {
            if (discounted) DracosianTomeState.end();
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.dracosian_tome.accepts_any")
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("item.goldswands.dracosian_tome.bonus")
                .m_130940_(ChatFormatting.AQUA));
        List<String> learned = getLearnedSpells(stack);
        // When nothing is learned, only the two fixed lines and the empty notice are shown, with
        // no header.
        if (learned.isEmpty()) {
            tooltip.add(Component.m_237115_("item.goldswands.dracosian_tome.empty")
                    .m_130940_(ChatFormatting.WHITE));
            return;
        }
        int selected = getSelectedSpellIndex(stack);
        // The header receives the count and the cap, for example 3 and 15.
        tooltip.add(Component.m_237110_("item.goldswands.dracosian_tome.spells_header",
                        learned.size(), MAX_SPELLS)
                .m_130940_(ChatFormatting.WHITE));
        for (int i = 0; i < learned.size(); i++) {
            // Blank spells supply their own display name; everything
            // else is looked up in the item registry.
            Component blank = BlankSpellUtil.resolveName(learned.get(i));
            Component name;
            if (blank != null) {
                name = blank;
            } else {
                // An unparseable key or an unknown item both fall back to showing the raw key
                // string.
                ResourceLocation rl = ResourceLocation.m_135820_(learned.get(i));
                Item item = rl != null && ForgeRegistries.ITEMS.containsKey(rl) ? ForgeRegistries.ITEMS.getValue(rl) : null;
                name = item != null ? item.m_41466_() : Component.m_237113_(learned.get(i));
            }
            // The selected entry is yellow with a "» " prefix; the others are gray and indented by
            // two spaces so the names line up.
            ChatFormatting fmt = (i == selected) ? ChatFormatting.YELLOW : ChatFormatting.GRAY;
            tooltip.add((i == selected ? Component.m_237113_("» ").m_7220_(name) : Component.m_237113_("  ").m_7220_(name))
                    .m_130940_(fmt));
        }
    }
}
