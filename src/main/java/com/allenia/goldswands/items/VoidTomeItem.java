/*
 * Keeps a list of learned spell keys and a selected index in the tome stack's tag, and casts the
 * selected key by handing it to ForeignSpellRegistry. Casting is wrapped in ModEffectStacking
 * begin/end. For discounted spells it is also wrapped in VoidTomeState begin/end, and try/finally
 * keeps each begin paired with its end. Casting checks the discount against the casting player.
 * The tooltip/HUD helpers check it against the local client player, which is null off the client.
 * The tooltip reads the same list and index to label each entry and mark the selected one.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.spells.SpellDamageState;

import java.util.ArrayList;
import java.util.List;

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
 * Void Tome — stores up to {@value #MAX_SPELLS} learned spell keys and casts
 * the selected one on demand.
 *
 * <p>Discounted spells (see {@link #isDiscounted}) cast at half mana cost and
 * on half cooldown.</p>
 *
 * <p>NBT layout (on the tome stack):
 * <ul>
 *   <li>{@code LearnedSpells} / {@code SelectedSpell} — learned spell keys and the selected index.</li>
 * </ul></p>
 */
public class VoidTomeItem extends Item {

    /**
     * These keys name the data already stored on existing stacks, so changing either string makes
     * stored spells and selections unreadable.
     */
    private static final String TAG_SPELLS   = "LearnedSpells";
    private static final String TAG_SELECTED = "SelectedSpell";
    /** Maximum number of spells the tome can store. */
    public static final int MAX_SPELLS = 15;

    /**
     * Spells in {@link VoidSpells#KEYS} are always discounted; every other
     * spell only while the player is in the End.
     */
    public static boolean isDiscounted(String key, @Nullable Player player) {
        // The VoidSpells check runs first, so those keys count as discounted even with a null
        // player. Any other key is never discounted when the player is null.
        if (VoidSpells.KEYS.contains(key)) return true;
        return player != null
                && player.m_9236_().m_46472_() == Level.f_46430_;
    }

    /** Client-only lookup of the local player — null on the server / headless. */
    private static @Nullable Player localPlayer() {
        // Off the client this yields null, so the HUD helpers then discount only VoidSpells keys.
        return FMLEnvironment.dist.isClient()
                ? ClientPlayer.get() : null;
    }

    /** Client-only holder so {@link Minecraft} is never touched server-side. */
    private static final class ClientPlayer {
        static Player get() {
            return Minecraft.m_91087_().f_91074_;
        }
    }

    public VoidTomeItem() {
        super(new Properties().m_41487_(1));
    }

    // -------------------------------------------------------------------------
    // Eligibility
    // -------------------------------------------------------------------------

    public static boolean isEligibleKey(String key) {
        // Foreign grimoires, researcher boss spells and SculkTome native keys
        // can all be stored.
        return ForeignSpellRegistry.ALL_KEYS.contains(key)
                || ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET.contains(key)
                || SculkTomeItem.isNativeKey(key);
    }

    // -------------------------------------------------------------------------
    // NBT helpers
    // -------------------------------------------------------------------------

    public static List<String> getLearnedSpells(ItemStack stack) {
        // Returns a fresh list on each call, in stored order and with duplicates kept. A stack
        // without a tag gives an empty list.
        List<String> result = new ArrayList<>();
        if (!stack.m_41782_()) return result;
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, 8);
        for (int i = 0; i < list.size(); i++) result.add(list.m_128778_(i));
        return result;
    }

    /**
     * Matches the item's registry name as a string, the same form withSpellAdded stores.
     */
    public static boolean hasLearned(ItemStack stack, Item spell) {
        return getLearnedSpells(stack).contains(
                ForgeRegistries.ITEMS.getKey(spell).toString());
    }

    /**
     * Counts duplicates too. With 14 stored this is true; with 15 it is false.
     */
    public static boolean canLearnMore(ItemStack stack) {
        return getLearnedSpells(stack).size() < MAX_SPELLS;
    }

    /**
     * Appends with no eligibility, capacity or duplicate check, so callers must check
     * isEligibleKey, canLearnMore and hasLearned first. The list is written back under TAG_SPELLS
     * so it is stored even when it was created empty here.
     */
    public static ItemStack withSpellAdded(ItemStack tome, Item spell) {
        ItemStack copy = tome.m_41777_();
        ListTag list = copy.m_41784_().m_128437_(TAG_SPELLS, 8);
        list.add(StringTag.m_129297_(ForgeRegistries.ITEMS.getKey(spell).toString()));
        copy.m_41784_().m_128365_(TAG_SPELLS, list);
        return copy;
    }

    /**
     * An absent tag or absent key reads as 0. The value is not clamped, so an out-of-range index
     * reaches the callers, which must bound it.
     */
    public static int getSelectedSpellIndex(ItemStack stack) {
        if (!stack.m_41782_()) return 0;
        return stack.m_41783_().m_128451_(TAG_SELECTED);
    }

    // -------------------------------------------------------------------------
    // Cooldown helpers
    // -------------------------------------------------------------------------

    /** Wipe every spell cooldown on this tome. */
    public static void resetCooldowns(ItemStack stack) {
        // A stack without a tag holds no stored cooldowns, so there is nothing to clear.
        if (!stack.m_41782_()) return;
        ForeignSpellRegistry.resetAllShadowCooldowns(stack.m_41783_());
    }

    /** Tooltip / HUD mana cost for a spell, halved when the spell is discounted. */
    public static int getManaCost(String spellKey) {
        int cost = ForeignSpellRegistry.getManaCost(spellKey);
        // Integer division rounds down: a cost of 15 shows as 7, and a cost of 1 shows as 0.
        return isDiscounted(spellKey, localPlayer()) ? cost / 2 : cost;
    }

    /** Tooltip / HUD cooldown for a spell, halved when the spell is discounted. */
    public static int getSpellCooldown(String spellKey) {
        int cd = ForeignSpellRegistry.getSpellCooldown(spellKey);
        // Rounds down the same way: a cooldown of 25 shows as 12.
        return isDiscounted(spellKey, localPlayer()) ? cd / 2 : cd;
    }

    /** Remaining spell cooldown for a stored entry, discounted to match cast timing. */
    public static long getSpellCooldownRemainingTicks(ItemStack stack, String spellKey, long now) {
        if (!stack.m_41782_()) return 0L;
        // The flag is read once so that end runs only when begin ran, even if the player's
        // dimension changes in between.
        boolean discounted = isDiscounted(spellKey, localPlayer());
        // Entering the VoidTomeState scope before the registry query makes the remaining time
        // follow the halved cooldown, matching what tryCastBody uses when casting.
        if (discounted) VoidTomeState.begin();
        try {
            return ForeignSpellRegistry.getSpellCooldownRemainingTicks(stack.m_41783_(), spellKey, now);
        } finally {
            if (discounted) VoidTomeState.end();
        }
    }

    // -------------------------------------------------------------------------
    // Items#use / cast
    // -------------------------------------------------------------------------

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Right-click in hand does not cast; casting goes through tryCast.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /**
     * Fire the currently-selected spell for the given player. Public so
     * other code can drive the cast without simulating a right-click.
     */
    public static void tryCast(Level level, Player player, ItemStack stack) {
        // Every exit from the body, including early returns and exceptions, reaches endSpellCast,
        // so the begin/end pair stays balanced.
        ModEffectStacking.beginSpellCast();
        try { tryCastBody(level, player, stack); }
        finally { ModEffectStacking.endSpellCast(); }
    }

    private static void tryCastBody(Level level, Player player, ItemStack stack) {

        // A negative or too-large index, for example 3 with only two spells learned, ends the cast
        // silently with nothing spent.
        List<String> learned = getLearnedSpells(stack);
        int selectedIdx = getSelectedSpellIndex(stack);
        if (selectedIdx < 0 || selectedIdx >= learned.size()) {
            return;
        }
        String spellKey = learned.get(selectedIdx);

        // Spells with no recognised element cannot be cast.
        if (ForeignSpellRegistry.elementOf(spellKey) == null) {
            return;
        }

        // Discounted spells cast at half mana and on half cooldown.
        boolean eg = isDiscounted(spellKey, player);
        SpellDamageState.beginCast(player);
        // The discount here uses the casting player, while the HUD helpers use the local player.
        // Both paths enter the same VoidTomeState scope for discounted spells.
        if (eg) VoidTomeState.begin();
        try {
            // The registry gets the stack's tag, the same tag resetCooldowns and the
            // remaining-time query read, so spell cooldown data lives on the tome itself.
            ForeignSpellRegistry.tryCast(
                    level, player, stack.m_41784_(), spellKey);
        } finally {
            if (eg) VoidTomeState.end();
        }
    }

    // -------------------------------------------------------------------------
    // Tooltip
    // -------------------------------------------------------------------------

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip,
                        TooltipFlag flag) {
        // These two lines come first on every tome, even an empty one.
        tooltip.add(Component.m_237115_("item.goldswands.void_tome.accepts_any")
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("item.goldswands.void_tome.bonus")
                .m_130940_(ChatFormatting.AQUA));

        List<String> learned = getLearnedSpells(stack);
        if (learned.isEmpty()) {
            tooltip.add(Component.m_237115_("item.goldswands.void_tome.empty")
                    .m_130940_(ChatFormatting.WHITE));
            return;
        }

        // The index is not checked here; if it is out of range, no entry gets the marker.
        int selected = getSelectedSpellIndex(stack);
        // The header gets the learned count and the cap, for example 3 and 15.
        tooltip.add(Component.m_237110_("item.goldswands.void_tome.spells_header",
                        learned.size(), MAX_SPELLS)
                .m_130940_(ChatFormatting.WHITE));
        for (int i = 0; i < learned.size(); i++) {
            // Blank spells resolve to their own name; other keys use the
            // registered item's name, or the raw key if there is none.
            Component blank = BlankSpellUtil.resolveName(learned.get(i));
            Component name;
            if (blank != null) {
                name = blank;
            } else {
                // A key that does not parse gives null and falls back to showing the raw key text.
                // So does a key with no registered item.
                ResourceLocation rl = ResourceLocation.m_135820_(learned.get(i));
                Item item = rl != null && ForgeRegistries.ITEMS.containsKey(rl)
                        ? ForgeRegistries.ITEMS.getValue(rl)
                        : null;
                name = item != null
                        ? item.m_41466_()
                        : Component.m_237113_(learned.get(i));
            }
            // The selected entry is yellow and prefixed with "» ". Others are gray with two
            // spaces, so the names stay aligned.
            ChatFormatting fmt = i == selected ? ChatFormatting.YELLOW : ChatFormatting.GRAY;
            tooltip.add((i == selected
                    ? Component.m_237113_("» ").m_7220_(name)
                    : Component.m_237113_("  ").m_7220_(name)).m_130940_(fmt));
        }
    }
}
