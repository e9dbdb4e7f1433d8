/*
 * Stores learned water-element spell keys and a selected index in the staff's tag data, using the
 * same layout as the tomes. Casts go through ForeignSpellRegistry with the staff's tag as host.
 * Before a cast it opens ModEffectStacking, SpellDamageState, VoidTomeState and Frost, and the
 * finally closes Frost, VoidTomeState and ModEffectStacking. Cooldown reads use the same
 * VoidTomeState bracket. Frost holds static state for the cast in progress, and the Events
 * listener passes every hurt entity to it, so each entity hurt during a cast gets Frostbite once.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.dragons.Frostbite;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.spells.SpellDamageState;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The Ice Master's Staff. A holiday weapon that learns only water-family
 * foreign spell items engraved onto it and casts the selected one; every
 * entity a cast hurts is given {@link Frostbite}.
 */
public class IceMasterStaffItem extends HolidayWeaponItem {
    /**
     * Same tag names as the tomes, so the stored list and index have the same shape.
     */
    private static final String TAG_SPELLS = "LearnedSpells";
    private static final String TAG_SELECTED = "SelectedSpell";

    public static final int MAX_SPELLS = 15;
    /** Mana per engrave. */
    public static final int ENGRAVE_MANA = 5;

    public static final int FROSTBITE_TICKS = 60; // 3 s

    /** The elements this staff can learn. */
    public static final Set<ForeignSpellRegistry.Element>
            WATER_FAMILY = EnumSet.of(
            ForeignSpellRegistry.Element.WATER);

    public IceMasterStaffItem() {
        // 5 damage, 1.2 attacks per second, no bleed chance, and the default sweep reach.
        super(5, 1.2F, 0.0F);
    }

    /** Only water-family spell items can be engraved onto this staff. */
    public static boolean isEligibleKey(String key) {
        // The blank page is never eligible.
        if ("goldswands:blank".equals(key)) return false;
        // A key with no element is rejected. Since WATER_FAMILY holds only WATER, every other
        // element is rejected too.
        var e = ForeignSpellRegistry.elementOf(key);
        return e != null && WATER_FAMILY.contains(e);
    }

    public static List<String> getLearnedSpells(ItemStack stack) {
        List<String> result = new ArrayList<>();
        if (!stack.m_41782_()) return result;
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, 8);
        for (int i = 0; i < list.size(); i++) result.add(list.m_128778_(i));
        return result;
    }

    public static int getSelectedSpellIndex(ItemStack stack) {
        // Missing tag data reads as index 0.
        return stack.m_41782_() ? stack.m_41783_().m_128451_(TAG_SELECTED) : 0;
    }

    public static boolean hasSpells(ItemStack stack) {
        // Also checks the item type, so any other item answers false even if its tag holds a spell
        // list.
        return stack.m_41720_() instanceof IceMasterStaffItem && !getLearnedSpells(stack).isEmpty();
    }

    /** Clones the staff with {@code page} engraved on, or null if the page
     * has no registry id or its key is rejected (not water-family, already
     * learned, or at the cap). */
    @Nullable
    public static ItemStack engrave(ItemStack staff, ItemStack page) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(page.m_41720_());
        // An item with no registry key cannot be engraved.
        if (id == null) return null;
        String key = id.toString();

        List<String> learned = getLearnedSpells(staff);
        // Any rejection returns null without touching the staff; for example, a sixteenth key
        // fails because 15 >= MAX_SPELLS.
        if (!isEligibleKey(key) || learned.contains(key) || learned.size() >= MAX_SPELLS) return null;

        // Only the copy gains the key; the passed staff stays as it was.
        ItemStack copy = staff.m_41777_();
        ListTag list = copy.m_41784_().m_128437_(TAG_SPELLS, 8);
        list.add(StringTag.m_129297_(key));
        copy.m_41784_().m_128365_(TAG_SPELLS, list);
        return copy;
    }

    /** Half the spell's usual mana cost. */
    public static int getManaCost(String key) {
        // Integer division rounds down, so a cost of 15 becomes 7 and a cost of 1 becomes 0.
        return ForeignSpellRegistry.getManaCost(key) / 2;
    }

    /** Reads the staff's stored cooldown inside the same VoidTomeState
     * bracket that casting uses. */
    public static long getSpellCooldownRemainingTicks(ItemStack stack, String key, long now) {
        if (!stack.m_41782_()) return 0L;
        // The finally closes the bracket even if the read throws.
        VoidTomeState.begin();
        try {
            return ForeignSpellRegistry
                    .getSpellCooldownRemainingTicks(stack.m_41783_(), key, now);
        } finally {
            VoidTomeState.end();
        }
    }

    /** Casts the selected spell; anything the cast hurts gets Frostbite
     * through {@link Frost}. */
    public static void tryCast(Level level, Player player, ItemStack stack) {
        List<String> learned = getLearnedSpells(stack);
        int idx = getSelectedSpellIndex(stack);
        // An out-of-range index casts nothing, and on an empty list every index is out of range.
        if (idx < 0 || idx >= learned.size()) return;
        String key = learned.get(idx);
        // Eligibility is checked again at cast time, so a stored key that fails isEligibleKey is
        // never cast.
        if (!isEligibleKey(key)) return;

        ModEffectStacking.beginSpellCast();
        SpellDamageState.beginCast(player);
        VoidTomeState.begin();
        // Frost starts last and ends first, so its caster is set only while the registry cast
        // runs.
        Frost.begin(player);
        try {
            ForeignSpellRegistry
                    .tryCast(level, player, stack.m_41784_(), key);
        } finally {
            Frost.end();
            VoidTomeState.end();
            ModEffectStacking.endSpellCast();
        }
    }

    // ---- The frost ----------------------------------------------------

    /** Grants {@link Frostbite} to every living thing hurt during a cast,
     * at most once per entity per cast. The caster and the caster's mage
     * body are never frosted. */
    public static final class Frost {
        private Frost() {}

        /**
         * Static, so only one cast is tracked at a time across all players; a second begin
         * overwrites the caster and clears HIT.
         */
        private static Player caster = null; // non-null exactly inside one cast
        // entities already frosted during the current cast
        private static final Set<UUID> HIT = new HashSet<>();

        /**
         * Clearing on both begin and end means every cast starts with an empty set.
         */
        static void begin(Player player) { caster = player; HIT.clear(); }
        static void end() { caster = null; HIT.clear(); }

        public static void grantTo(LivingEntity target) {
            // Outside a cast the caster is null, so nothing happens; inside one, the caster and
            // the caster's mage body are skipped.
            if (caster == null || target == caster || target == MageEntity.bodyOf(caster)) return;
            // Set.add returns false for a UUID that is already present, so a second hurt in the
            // same cast adds no extra Frostbite.
            if (!HIT.add(target.m_20148_())) return;
            Frostbite.apply(target, FROSTBITE_TICKS);
        }
    }

    @Mod.EventBusSubscriber(modid = "goldswands")
    public static final class Events {
        private Events() {}

        @SubscribeEvent
        public static void onHurt(LivingHurtEvent event) {
            // Called for every hurt entity, not only those hurt by the staff; Frost ignores
            // everything outside a cast.
            Frost.grantTo(event.getEntity());
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        List<String> learned = getLearnedSpells(stack);
        // A staff with no spells adds no lines, not even a header.
        if (learned.isEmpty()) return;
        int selected = getSelectedSpellIndex(stack);
        tooltip.add(Component.m_237110_("item.goldswands.ice_masters_staff.spells_header",
                learned.size(), MAX_SPELLS).m_130940_(ChatFormatting.WHITE));
        for (int i = 0; i < learned.size(); i++) {
            ResourceLocation rl =
                    ResourceLocation.m_135820_(learned.get(i));
            // A key that doesn't parse, or that names no registered item, falls back to its raw
            // key text.
            Item item = rl != null && ForgeRegistries.ITEMS.containsKey(rl) ? ForgeRegistries.ITEMS.getValue(rl) : null;
            Component name = item != null ? item.m_41466_() : Component.m_237113_(learned.get(i));
            // Yellow with a marker for the selected entry; gray and indented by two spaces for the
            // rest.
            ChatFormatting fmt = i == selected ? ChatFormatting.YELLOW : ChatFormatting.GRAY;
            tooltip.add((i == selected ? Component.m_237113_("» ").m_7220_(name) : Component.m_237113_("  ").m_7220_(name))
                    .m_130940_(fmt));
        }
    }
}
