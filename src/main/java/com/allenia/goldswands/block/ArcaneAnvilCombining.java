/*
 * Works out what the Arcane Anvil produces from a first-slot and second-slot stack. tryCombine is
 * the public entry point. It hands both stacks to a fixed chain of private recipe checks, each of
 * which returns a Result or null, and returns the first non-null answer. A Result carries the
 * output stack, the mana cost and, optionally, the stack each input slot should keep. The tome
 * recipes read and write the spell list stored under one tag, and when a merge overflows a tome
 * type's limit, native spells are kept first. All shared state is static constants, so calls can
 * come in any order.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.items.AcidTomeItem;
import com.allenia.goldswands.items.ApprenticeTomeItem;
import com.allenia.goldswands.items.AtlasBloomRollItem;
import com.allenia.goldswands.items.ClericTomeItem;
import com.allenia.goldswands.items.ConquerorTomeItem;
import com.allenia.goldswands.items.DracosianTomeItem;
import com.allenia.goldswands.items.ElementalForeignSpells;
import com.allenia.goldswands.items.ForeignSpellRegistry;
import com.allenia.goldswands.items.GamblerTomeItem;
import com.allenia.goldswands.items.HermitTomeItem;
import com.allenia.goldswands.items.IceMasterStaffItem;
import com.allenia.goldswands.items.ManaIngrainedShieldItem;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.PillagerTomeItem;
import com.allenia.goldswands.items.SculkTomeItem;
import com.allenia.goldswands.items.StructureLocatorData;
import com.allenia.goldswands.items.StructureLocatorItem;
import com.allenia.goldswands.items.VoidTomeItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Has only static members, and the code shown never creates an instance. Outside callers reach it
 * through tryCombine, isMaterialRecipeOutput, manaPotionTierBelow and the public constants.
 */
public class ArcaneAnvilCombining {

    /** All Goldswands tome items that participate in the anvil combine system. */
    public static final Set<Item> COMBINABLE_TOMES = Set.of(
        ModItems.EARTH_TOME.get(),
        ModItems.WATER_TOME.get(),
        ModItems.LIGHTNING_TOME.get(),
        ModItems.FIRE_TOME.get(),
        ModItems.SOUL_TOME.get(),
        ModItems.SCULK_TOME.get(),
        ModItems.PILLAGER_TOME.get(),
        ModItems.ACID_TOME.get(),
        ModItems.GAMBLER_TOME.get(),
        ModItems.APPRENTICE_TOME.get(),
        ModItems.NOVICE_TOME.get(),
        ModItems.HERMIT_TOME.get(),
        ModItems.CLERIC_TOME.get(),
        ModItems.CONQUEROR_TOME.get(),
        ModItems.VOID_TOME.get(),
        ModItems.DRACOSIAN_TOME.get()
    );

    /**
     * This one key is used by getLearnedSpells, withSpells and tryCombineTomes. Changing it moves
     * where all three read and write, so spells stored under the old key would read as an empty
     * list.
     */
    private static final String TAG_SPELLS = "LearnedSpells";
    /**
     * Charged by tryCombineTomes for any successful same-type merge, however many spells the merge
     * adds.
     */
    public static final int TOME_COMBINE_MANA_COST = 1;

    /**
     * Fixed mana costs for the single-output crafts. Each try method passes its own constant
     * unchanged as Result.manaCost.
     */
    public static final int RUNE_CHISEL_CRAFT_MANA_COST = 5;
    public static final int HOGLIN_STAMPEDE_WAND_CRAFT_MANA_COST = 5;
    public static final int ALLAY_BEACON_WAND_CRAFT_MANA_COST = 5;
    public static final int BUBBLE_WAND_CRAFT_MANA_COST = 5;
    public static final int LEATHER_CRAFT_MANA_COST = 1;
    /**
     * Stack size of the leather output, while only one of each input is used up per craft.
     */
    public static final int LEATHER_OUTPUT_COUNT = 2;
    /**
     * Flat charge in tryDrainApprentice, however many spells move.
     */
    public static final int APPRENTICE_DRAIN_MANA_COST = 1;
    public static final int MANA_INGRAINED_SHIELD_CRAFT_MANA_COST = 45;
    /**
     * Charged by tryApplyRuneToShield. Removal costs 15 and also wears the chisel.
     */
    public static final int MANA_INGRAINED_SHIELD_RUNE_MANA_COST         = 5;
    public static final int MANA_INGRAINED_SHIELD_RUNE_REMOVE_MANA_COST  = 15;
    /** Durability damage applied to the chisel when removing a rune. */
    public static final int MANA_INGRAINED_SHIELD_RUNE_REMOVE_CHISEL_DAMAGE = 5;
    /**
     * Charged by tryCombinePillagerTome, whose Result sets no remaining stack for either slot.
     */
    public static final int PILLAGER_TOME_CRAFT_MANA_COST = 65;

    /**
     * Costs for the three tryMaterialRecipe branches. Keep them paired with the outputs listed in
     * isMaterialRecipeOutput.
     */
    public static final int REFINED_MANAITE_INGOT_MANA_COST = 10;
    public static final int FIRESTEEL_INGOT_MANA_COST       = 5;
    public static final int CURSED_STEEL_INGOT_MANA_COST    = 45;

    /** Maps each rune item to the rune id stored on a Mana-Ingrained Shield. */
    public static final Map<Item, String> SHIELD_RUNE_SOURCES = Map.of(
        ModItems.EARTH_RUNE.get(),     "earth",
        ModItems.WATER_RUNE.get(),     "water",
        ModItems.LIGHTNING_RUNE.get(), "lightning",
        ModItems.FIRE_RUNE.get(),      "fire",
        ModItems.SOUL_RUNE.get(),      "soul",
        ModItems.SCULK_RUNE.get(),     "sculk"
    );

    /** Mana cost of transferring enchantments onto a matching item of the same kind. */
    public static final int ENCHANT_TRANSFER_MANA_COST = 40;

    /**
     * Flat cost for any locator merge in which StructureLocatorData.merge reports at least one
     * added entry, whatever the count.
     */
    private static final int STRUCTURE_LOCATOR_MERGE_MANA = 10;

    /**
     * Mana cost of dropping a mana potion one tier (IV→III, III→II, II→I).
     * Presently 0 — the break-down is free.
     */
    public static final int MANA_POTION_BREAKDOWN_MANA_COST = 0;

    /**
     * Value returned by every recipe check. The canonical order puts the second slot's remainder
     * before the first's, so the three-argument constructor sets only the second slot. A null
     * remainder means the recipe gave no remaining stack for that slot.
     */
    public record Result(ItemStack output, int manaCost,
                         @Nullable ItemStack remainingSecondInput,
                         @Nullable ItemStack remainingFirstInput) {
        /** Constructor without remaining inputs — both default to null. */
        public Result(ItemStack output, int manaCost) {
            this(output, manaCost, null, null);
        }
        /** Constructor with a remaining second input — remaining first input defaults to null. */
        public Result(ItemStack output, int manaCost, @Nullable ItemStack remainingSecondInput) {
            this(output, manaCost, remainingSecondInput, null);
        }
        /** Returns the ItemStack left in the second slot, or null when none was set. */
        @Nullable
        public ItemStack remainingSecondInput() {
            return remainingSecondInput;
        }
        /** Returns the ItemStack left in the first slot, or null when none was set. */
        @Nullable
        public ItemStack remainingFirstInput() {
            return remainingFirstInput;
        }
    }

    /** Returns true if the item is one of the material recipe outputs. */
    public static boolean isMaterialRecipeOutput(Item item) {
        // Must name exactly the outputs built in tryMaterialRecipe. A new branch there without its
        // output here leaves the two out of step.
        return item == ModItems.REFINED_MANAITE_INGOT.get()
            || item == ModItems.FIRESTEEL_INGOT.get()
            || item == ModItems.CURSED_STEEL_INGOT.get();
    }

    /**
     * Material recipes at the Arcane Anvil; one of each input is consumed.
     *   • Manaite + Mana Potion                          → Refined Manaite Ingot   (10 mana)
     *   • Wildfire Rod + f_42593_                        → Firesteel Ingot ×2      (5 mana)
     *   • Imperfect Cursed Steel Ingot + Mana Potion III → Cursed Steel Ingot      (45 mana)
     */
    private static Result tryMaterialRecipe(ItemStack a, ItemStack b) {
        // If either slot fails the m_41619_ test, the check ends before any items are compared.
        if (a.m_41619_() || b.m_41619_()) return null;
        ItemStack out;
        int mana;
        // Each branch tests a and then b, so the same pair placed the other way round matches no
        // branch.
        if (a.m_41720_() == ModItems.MANAITE.get()
                && b.m_41720_() == ModItems.MANA_POTION.get()) {
            out = new ItemStack(ModItems.REFINED_MANAITE_INGOT.get(), 1);
            mana = REFINED_MANAITE_INGOT_MANA_COST;
        } else if (a.m_41720_() == ModItems.WILDFIRE_ROD.get()
                && b.m_41720_() == Items.f_42593_) {
            out = new ItemStack(ModItems.FIRESTEEL_INGOT.get(), 2);
            mana = FIRESTEEL_INGOT_MANA_COST;
        } else if (a.m_41720_() == ModItems.IMPERFECT_CURSED_STEEL_INGOT.get()
                && b.m_41720_() == ModItems.MANA_POTION_III.get()) {
            out = new ItemStack(ModItems.CURSED_STEEL_INGOT.get(), 1);
            mana = CURSED_STEEL_INGOT_MANA_COST;
        } else {
            return null;
        }
        // The remainders are built per slot with m_41774_(1). Result takes the second slot's
        // remainder first, which is why remB comes before remA.
        ItemStack remA = a.m_41777_(); remA.m_41774_(1);
        ItemStack remB = b.m_41777_(); remB.m_41774_(1);
        return new Result(out, mana, remB, remA);
    }

    /**
     * Ice Master Staff + an item at the Arcane Anvil → engraved staff.
     * One of the second input is consumed.
     */
    private static Result tryEngraveStaff(ItemStack staff, ItemStack ingot) {
        // The staff must sit in slot 1. Whether the second item is acceptable is left entirely to
        // IceMasterStaffItem.engrave, which refuses by returning null.
        if (!(staff.m_41720_() instanceof IceMasterStaffItem)) return null;
        if (ingot.m_41619_()) return null;
        ItemStack out = IceMasterStaffItem.engrave(staff, ingot);
        if (out == null) return null;
        ItemStack remainingIngot = ingot.m_41777_();
        remainingIngot.m_41774_(1);
        // The cost is the literal 5, not a named constant. Only the second slot gets a remainder,
        // so the staff slot's stays null.
        return new Result(out, 5, remainingIngot);
    }

    /**
     * A Sky Flowers item turns into an Atlas Bloom Roll chosen by the slot-2 item.
     * One of each input is consumed. 5 mana.
     */
    private static Result tryRollBloom(ItemStack a, ItemStack b) {
        // Matches slot 1 with m_150930_ against the block's item form, where the other checks
        // compare m_41720_ with ==.
        if (!a.m_150930_(ModBlocks.SKY_FLOWERS_ITEM.get())) return null;
        if (b.m_41619_()) return null;
        // AtlasBloomRollItem.rollOf picks the roll from the second item. If the output fails the
        // m_41619_ test, that item has no roll and the recipe is rejected.
        ItemStack out = AtlasBloomRollItem.rollOf(b);
        if (out.m_41619_()) return null;
        ItemStack remA = a.m_41777_(); remA.m_41774_(1);
        ItemStack remB = b.m_41777_(); remB.m_41774_(1);
        // The cost is a literal 5 here as well. Both slots get a remainder, second before first.
        return new Result(out, 5, remB, remA);
    }

    /**
     * Returns a Result if the two slot contents can be combined, otherwise null.
     * Recipes are tried in a fixed order; the first match wins.
     */
    public static Result tryCombine(ItemStack a, ItemStack b) {
        // When two checks could accept the same pair, the earlier one wins and the later ones
        // never run. For example, two identical Apprentice Tomes reach tryCombineTomes before
        // tryDrainApprentice, and rune removal is tried before rune application. Place any new
        // recipe with this precedence in mind.
        Result r;
        if ((r = tryRollBloom(a, b))         != null) return r;
        if ((r = tryEngraveStaff(a, b))      != null) return r;
        if ((r = tryCombineTomes(a, b))      != null) return r;
        if ((r = tryTransferEnchantments(a, b)) != null) return r;
        if ((r = tryDrainApprentice(a, b))   != null) return r;
        if ((r = tryCombineStructureLocators(a, b)) != null) return r;
        if ((r = tryCombineChisel(a, b))     != null) return r;
        if ((r = tryMaterialRecipe(a, b))    != null) return r;
        if ((r = tryCombineHoglinStampedeWand(a, b)) != null) return r;
        if ((r = tryCombineBubbleWand(a, b)) != null) return r;
        if ((r = tryCombineAllayBeaconWand(a, b)) != null) return r;
        if ((r = tryBreakDownManaPotion(a, b)) != null) return r;
        if ((r = tryCombineLeather(a, b))    != null) return r;
        if ((r = tryCombinePillagerTome(a, b)) != null) return r;
        if ((r = tryCombineManaIngrainedShield(a, b)) != null) return r;
        if ((r = tryRemoveRuneFromShield(a, b)) != null) return r;
        // The last check's result is returned as is, null included, so null means no recipe
        // accepted the pair.
        return tryApplyRuneToShield(a, b);
    }

    // ── Enchantment transfer ──────────────────────────────────────────────────

    /**
     * Coarse "kind" key used to gate enchantment transfer to items of the same
     * equipment category (armor per slot type, pickaxe, shovel, hoe, shield, weapon, …).
     */
    private static String equipmentKind(ItemStack stack) {
        // Checks run from most to least specific. A pickaxe, shovel or hoe gets its tool key
        // before the weapon test is reached, while axes fall into weapon.
        Item i = stack.m_41720_();
        // Armor keys include the name() of the m_266204_ value, so armor matches only armor that
        // has the same name there.
        if (i instanceof ArmorItem a) return "armor:" + a.m_266204_().name();
        if (i instanceof PickaxeItem) return "pickaxe";
        if (i instanceof ShovelItem) return "shovel";
        if (i instanceof HoeItem) return "hoe";
        if (i instanceof ShieldItem) return "shield";
        if (i instanceof SwordItem
                || i instanceof AxeItem
                || i instanceof TridentItem
                || i instanceof ProjectileWeaponItem
                || stack.m_41638_(EquipmentSlot.MAINHAND)
                    .containsKey(Attributes.f_22281_)) {
            return "weapon";
        }
        if (i instanceof FishingRodItem) return "fishing_rod";
        if (i instanceof ElytraItem) return "elytra";
        // The fallback keys on the registry id, so an unlisted item matches only another stack of
        // the very same item.
        return "item:" + ForgeRegistries.ITEMS.getKey(i);
    }

    /**
     * Moves the enchantments of an enchanted item onto a same-kind item. Enchantments
     * the target cannot hold or that conflict with the target's enchantments stay on
     * the source; shared enchantments keep the higher level.
     */
    private static Result tryTransferEnchantments(ItemStack a, ItemStack b) {
        // Both stacks must pass the m_41619_ test and have an m_41613_ of exactly 1. The source
        // must also satisfy m_41763_ or be armor, and must pass m_41793_. Only then are the two
        // kinds compared.
        if (a.m_41619_() || b.m_41619_()) return null;
        if (a.m_41613_() != 1 || b.m_41613_() != 1) return null;
        if (!a.m_41763_() && !(a.m_41720_() instanceof ArmorItem)) return null;
        if (!a.m_41793_()) return null;
        if (!equipmentKind(a).equals(equipmentKind(b))) return null;

        // The source map is only read. The target map is copied into a LinkedHashMap so entries
        // can be added and raised while insertion order is kept.
        Map<Enchantment, Integer> srcMap = EnchantmentHelper.m_44831_(a);
        Map<Enchantment, Integer> tgtMap = new LinkedHashMap<>(EnchantmentHelper.m_44831_(b));

        Map<Enchantment, Integer> kept = new LinkedHashMap<>();
        boolean any = false;
        for (Map.Entry<Enchantment, Integer> e : srcMap.entrySet()) {
            Enchantment ench = e.getKey();
            // Enchantments for which m_6081_(b) is false are put in kept, so they stay on the
            // source.
            if (!ench.m_6081_(b)) { kept.put(ench, e.getValue()); continue; }
            // For an enchantment both items share, the target keeps the higher level. Source 3
            // against target 5 gives 5; source 4 against target 2 gives 4. Either way the
            // enchantment leaves the source, because it is not added to kept.
            if (tgtMap.containsKey(ench)) {
                tgtMap.put(ench, Math.max(tgtMap.get(ench), e.getValue()));
                any = true;
                continue;
            }
            boolean clash = false;
            // Each new enchantment is checked against everything now in tgtMap, including entries
            // moved earlier in this loop. So of two mutually exclusive source enchantments, the
            // first one iterated moves and the second stays on the source.
            for (Enchantment x : tgtMap.keySet()) {
                if (!x.m_44695_(ench)) { clash = true; break; }
            }
            if (clash) { kept.put(ench, e.getValue()); continue; }
            tgtMap.put(ench, e.getValue());
            any = true;
        }
        // Nothing moved or merged, so no Result is made and the pair falls through to the later
        // recipes.
        if (!any) return null;

        // The output is the target with the merged map, and the source's remainder keeps only the
        // entries that did not move. The Result sets the first slot's remainder and leaves the
        // second slot's null.
        ItemStack out = b.m_41777_();
        EnchantmentHelper.m_44865_(tgtMap, out);
        ItemStack remaining = a.m_41777_();
        EnchantmentHelper.m_44865_(kept, remaining);
        return new Result(out, ENCHANT_TRANSFER_MANA_COST, null, remaining);
    }

    // ── Structure locator stack merging ───────────────────────────────────────

    private static Result tryCombineStructureLocators(ItemStack a, ItemStack b) {
        // Both slots must hold a StructureLocatorItem. merge writes b's data into the stack built
        // from a and returns how many entries it added.
        if (!(a.m_41720_() instanceof StructureLocatorItem)) return null;
        if (!(b.m_41720_() instanceof StructureLocatorItem)) return null;
        ItemStack merged = a.m_41777_();
        int added = StructureLocatorData.merge(merged, b);
        // A zero or negative count means b added nothing, so no Result is made and no mana is
        // charged.
        if (added <= 0) return null;
        // No remaining stacks are set, so both are null in this Result.
        return new Result(merged, STRUCTURE_LOCATOR_MERGE_MANA);
    }

    // ── Rune removal from Mana-Ingrained Shield ───────────────────────────────

    private static Result tryRemoveRuneFromShield(ItemStack shield, ItemStack chisel) {
        // Needs a shield whose getAppliedRune is non-null, plus the rune chisel. The plain chisel
        // used by tryCombineChisel does not qualify.
        if (!(shield.m_41720_() instanceof ManaIngrainedShieldItem)) return null;
        if (chisel.m_41720_() != ModItems.RUNE_CHISEL.get()) return null;
        if (ManaIngrainedShieldItem.getAppliedRune(shield) == null) return null;
        ItemStack out = shield.m_41777_();
        // The key removed here must match the one written in tryApplyRuneToShield.
        CompoundTag t = out.m_41783_();
        if (t != null) t.m_128473_("GoldswandsAppliedRune");
        // Each rune extraction wears the chisel; it breaks when fully damaged.
        ItemStack remainingChisel;
        // Worked example with an m_41776_ of 64: damage 10 becomes 15 and a worn chisel is
        // returned. Damage 60 becomes 65, which is at or above 64, so the slot gets
        // ItemStack.f_41583_ instead.
        int newDmg = chisel.m_41773_() + MANA_INGRAINED_SHIELD_RUNE_REMOVE_CHISEL_DAMAGE;
        if (newDmg >= chisel.m_41776_()) {
            remainingChisel = ItemStack.f_41583_;
        } else {
            remainingChisel = chisel.m_41777_();
            remainingChisel.m_41721_(newDmg);
        }
        // The chisel's remainder goes in Result's second-slot position, and the shield slot gets
        // none.
        return new Result(out, MANA_INGRAINED_SHIELD_RUNE_REMOVE_MANA_COST, remainingChisel);
    }

    // ── Rune application to Mana-Ingrained Shield ─────────────────────────────

    private static Result tryApplyRuneToShield(ItemStack shield, ItemStack rune) {
        if (!(shield.m_41720_() instanceof ManaIngrainedShieldItem)) return null;
        // Items that are not keys of SHIELD_RUNE_SOURCES, the rune chisel included, give null here
        // and stop the check.
        String runeName = SHIELD_RUNE_SOURCES.get(rune.m_41720_());
        if (runeName == null) return null;
        // A shield holds one rune at a time. One that already has a rune must go through
        // tryRemoveRuneFromShield first.
        if (ManaIngrainedShieldItem.getAppliedRune(shield) != null) return null;
        ItemStack out = shield.m_41777_();
        // Stores the id string from SHIELD_RUNE_SOURCES. For example, the fire rune writes "fire".
        out.m_41784_().m_128359_("GoldswandsAppliedRune", runeName);
        ItemStack remainingRune = rune.m_41777_();
        remainingRune.m_41774_(1);
        return new Result(out, MANA_INGRAINED_SHIELD_RUNE_MANA_COST, remainingRune);
    }

    // ── Tome spell merging ────────────────────────────────────────────────────

    private static Result tryCombineTomes(ItemStack a, ItemStack b) {
        // Both slots must hold the same item, and that item must be in COMBINABLE_TOMES, so tomes
        // of different types never merge here.
        if (a.m_41619_() || b.m_41619_()) return null;
        if (a.m_41720_() != b.m_41720_()) return null;
        if (!COMBINABLE_TOMES.contains(a.m_41720_())) return null;

        // The sets drop duplicate keys. The union keeps a's order and then appends b's new keys,
        // and that order decides which keys survive capping.
        Set<String> spellsA = new LinkedHashSet<>(getLearnedSpells(a));
        Set<String> spellsB = new LinkedHashSet<>(getLearnedSpells(b));

        Set<String> union = new LinkedHashSet<>(spellsA);
        union.addAll(spellsB);
        // Capping changes the union only when it holds more keys than maxSpellsFor allows for this
        // tome.
        Set<String> result = capToNativeFirst(a.m_41720_(), union);

        // Set equality ignores order. If the result is just one input's spells again, the merge
        // gains nothing and is refused. For example, A={x,y} and B={y} give {x,y}, which equals A.
        if (result.equals(spellsA) || result.equals(spellsB)) return null;

        // The output is built from slot a, so whatever else a carries is kept, and the spell list
        // under TAG_SPELLS is replaced as a whole.
        ItemStack out = a.m_41777_();
        ListTag list = new ListTag();
        for (String key : result) list.add(StringTag.m_129297_(key));
        out.m_41784_().m_128365_(TAG_SPELLS, list);
        return new Result(out, TOME_COMBINE_MANA_COST);
    }

    /** Maximum number of spells the given tome type may hold after merging. */
    private static int maxSpellsFor(Item tomeItem) {
        // Every listed tome type, and any tome ElementalForeignSpells reports as elemental, is
        // capped at 15.
        if (tomeItem instanceof SculkTomeItem)      return 15;
        if (tomeItem instanceof PillagerTomeItem)   return 15;
        if (tomeItem instanceof AcidTomeItem)       return 15;
        if (tomeItem instanceof GamblerTomeItem)    return 15;
        if (tomeItem instanceof ApprenticeTomeItem) return 15;
        if (tomeItem instanceof HermitTomeItem)     return 15;
        if (tomeItem instanceof ClericTomeItem)     return 15;
        if (tomeItem instanceof ConquerorTomeItem)  return 15;
        if (tomeItem instanceof VoidTomeItem)       return 15;
        if (tomeItem instanceof DracosianTomeItem)  return 15;
        if (ElementalForeignSpells.isElementalTome(tomeItem)) return 15;
        // Any other item is effectively uncapped, so capToNativeFirst returns its union unchanged.
        return Integer.MAX_VALUE;
    }

    /**
     * Decides which keys pass 1 of capToNativeFirst keeps no matter what. The four listed types
     * ask their own class. Elemental tomes count a key as native when it is not foreign to their
     * element. Any other tome has no native keys, so capping keeps its spells purely in collection
     * order.
     */
    private static boolean isNativeSpell(Item tomeItem, String key) {
        if (tomeItem instanceof SculkTomeItem)      return SculkTomeItem.isNativeKey(key);
        if (tomeItem instanceof PillagerTomeItem)   return PillagerTomeItem.isNativeKey(key);
        if (tomeItem instanceof GamblerTomeItem)    return GamblerTomeItem.isNativeKey(key);
        if (tomeItem instanceof AcidTomeItem)       return AcidTomeItem.isNativeKey(key);
        var own = ElementalForeignSpells.elementOfTome(tomeItem);
        if (own != null) return !ElementalForeignSpells.isForeign(own, key);
        return false;
    }

    /**
     * When merging tomes exceeds the spell cap: retains ALL native spells first,
     * then fills any remaining slots with the other spells in collection order.
     */
    private static Set<String> capToNativeFirst(Item tomeItem, Set<String> combined) {
        // Example with a cap of 15 and 18 combined keys, 4 of them native. Pass 1 adds the 4. Pass
        // 2 walks all 18 in order and adds each remaining key until the set holds 15. Native keys
        // met again are already present, so they do not count twice.
        int max = maxSpellsFor(tomeItem);
        if (combined.size() <= max) return combined;

        Set<String> capped = new LinkedHashSet<>();
        // Pass 1: all native spells (exclusive to this tome type)
        for (String key : combined) {
            // Every native key is kept, even when there are more than max of them. In that case
            // pass 2 adds nothing, and the result is larger than max.
            if (isNativeSpell(tomeItem, key)) capped.add(key);
        }
        // Pass 2: fill remaining slots with the rest
        for (String key : combined) {
            if (capped.size() >= max) break;
            capped.add(key);
        }
        return capped;
    }

    // ── Rune chisel ───────────────────────────────────────────────────────────

    private static Result tryCombineChisel(ItemStack chisel, ItemStack manaite) {
        // Slot order is fixed: plain chisel first, manaite second. Only the manaite gets a
        // remainder, so the chisel slot's remainder is null.
        if (chisel.m_41720_() != ModItems.CHISEL.get()) return null;
        if (manaite.m_41720_() != ModItems.MANAITE.get()) return null;
        // Consume 1 manaite
        ItemStack remainingManaite = manaite.m_41777_();
        remainingManaite.m_41774_(1);
        return new Result(new ItemStack(ModItems.RUNE_CHISEL.get()), RUNE_CHISEL_CRAFT_MANA_COST, remainingManaite);
    }

    // ── Mana-Ingrained Shield ─────────────────────────────────────────────────

    private static Result tryCombineManaIngrainedShield(ItemStack shield, ItemStack shard) {
        // Slot 1 must be the one item Items.f_42740_, compared by identity, and slot 2 the shard.
        // Only the shard gets a remainder.
        if (shield.m_41720_() != Items.f_42740_)                          return null;
        if (shard.m_41720_() != ModItems.SCULK_CORRUPTED_MANA_SHARD.get()) return null;
        ItemStack remainingShard = shard.m_41777_();
        remainingShard.m_41774_(1);
        return new Result(new ItemStack(ModItems.MANA_INGRAINED_SHIELD.get()),
                          MANA_INGRAINED_SHIELD_CRAFT_MANA_COST, remainingShard);
    }

    // ── Hoglin Stampede Wand ──────────────────────────────────────────────────

    private static Result tryCombineHoglinStampedeWand(ItemStack stick, ItemStack tusk) {
        // Both inputs lose one. The Result lists the tusks before the sticks because the
        // second-slot remainder comes first.
        if (stick.m_41720_() != ModItems.GOLD_STICK.get()) return null;
        if (tusk.m_41720_() != ModItems.BOAR_TUSK.get())   return null;
        ItemStack remainingSticks = stick.m_41777_();
        remainingSticks.m_41774_(1);
        ItemStack remainingTusks = tusk.m_41777_();
        remainingTusks.m_41774_(1);
        return new Result(new ItemStack(ModItems.HOGLIN_STAMPEDE_WAND.get()),
                          HOGLIN_STAMPEDE_WAND_CRAFT_MANA_COST, remainingTusks, remainingSticks);
    }

    // ── Allay Beacon Wand ─────────────────────────────────────────────────────

    private static Result tryCombineAllayBeaconWand(ItemStack manaite, ItemStack obsidian) {
        // Slot 1 must be a refined manaite ingot and slot 2 Items.f_42754_. The refined ingot is
        // also a tryMaterialRecipe output, but that check needs plain manaite in slot 1, so the
        // two recipes never overlap.
        if (manaite.m_41720_() != ModItems.REFINED_MANAITE_INGOT.get()) return null;
        if (obsidian.m_41720_() != Items.f_42754_)                        return null;
        ItemStack remainingIngots = manaite.m_41777_();
        remainingIngots.m_41774_(1);
        ItemStack remainingObsidian = obsidian.m_41777_();
        remainingObsidian.m_41774_(1);
        return new Result(new ItemStack(ModItems.ALLAY_BEACON_WAND.get()),
                          ALLAY_BEACON_WAND_CRAFT_MANA_COST, remainingObsidian, remainingIngots);
    }

    // ── Bubble Wand ───────────────────────────────────────────────────────────

    private static Result tryCombineBubbleWand(ItemStack trainingWand, ItemStack waterRune) {
        // This runs before tryApplyRuneToShield, but it needs the training wand in slot 1, so a
        // water rune placed next to a shield is unaffected.
        if (trainingWand.m_41720_() != ModItems.TRAINING_WAND.get()) return null;
        if (waterRune.m_41720_() != ModItems.WATER_RUNE.get())       return null;
        ItemStack remainingRunes = waterRune.m_41777_();
        remainingRunes.m_41774_(1);
        return new Result(new ItemStack(ModItems.BUBBLE_WAND.get()),
                          BUBBLE_WAND_CRAFT_MANA_COST, remainingRunes);
    }

    // ── Mana Potion IV → III → II → I ─────────────────────────────────────────

    /**
     * Returns the next lower-tier mana potion item, or {@code null} when the input
     * isn't a mana potion or is already Tier I.
     */
    @Nullable
    public static Item manaPotionTierBelow(Item potion) {
        // Each tier maps to the one directly below it, and the base MANA_POTION is the bottom
        // tier.
        if (potion == ModItems.MANA_POTION_IV.get())  return ModItems.MANA_POTION_III.get();
        if (potion == ModItems.MANA_POTION_III.get()) return ModItems.MANA_POTION_II.get();
        if (potion == ModItems.MANA_POTION_II.get())  return ModItems.MANA_POTION.get();
        return null; // Already Tier I (or not a mana potion) — nothing to break down to.
    }

    /**
     * Drops a Mana Potion (IV/III/II) one tier in the anvil by trading one empty bottle.
     * Slot 1 = potion, Slot 2 = empty glass bottle. Output = 2 of the next-lower tier.
     * One potion and one bottle are consumed. No mana cost.
     */
    private static Result tryBreakDownManaPotion(ItemStack potion, ItemStack glassBottle) {
        // The bottle is checked first. manaPotionTierBelow then rejects the bottom tier and
        // anything that is not a mana potion.
        if (glassBottle.m_41720_() != Items.f_42590_) return null;
        Item lower = manaPotionTierBelow(potion.m_41720_());
        if (lower == null) return null;
        ItemStack remainingBottles = glassBottle.m_41777_();
        remainingBottles.m_41774_(1);
        ItemStack remainingPotions = potion.m_41777_();
        remainingPotions.m_41774_(1);
        // One potion becomes two of the tier below. For example, one tier IV potion becomes two
        // tier III. Both slots get a remainder, bottle first.
        return new Result(new ItemStack(lower, 2), MANA_POTION_BREAKDOWN_MANA_COST,
                          remainingBottles, remainingPotions);
    }

    // ── Leather ───────────────────────────────────────────────────────────────

    private static Result tryCombineLeather(ItemStack rottenFlesh, ItemStack string) {
        // Slot 1 must be Items.f_42583_ and slot 2 Items.f_42401_. Reversing them matches nothing.
        if (rottenFlesh.m_41720_() != Items.f_42583_) return null;
        if (string.m_41720_() != Items.f_42401_)      return null;
        ItemStack remainingFlesh = rottenFlesh.m_41777_();
        remainingFlesh.m_41774_(1);
        ItemStack remainingString = string.m_41777_();
        remainingString.m_41774_(1);
        // Each craft gives LEATHER_OUTPUT_COUNT items. The second-slot remainder is passed before
        // the first.
        return new Result(new ItemStack(Items.f_42454_, LEATHER_OUTPUT_COUNT),
                          LEATHER_CRAFT_MANA_COST, remainingString, remainingFlesh);
    }

    // ── Pillager Tome ─────────────────────────────────────────────────────────

    private static Result tryCombinePillagerTome(ItemStack apprenticeTome, ItemStack ominousBanner) {
        // Any ApprenticeTomeItem qualifies through instanceof, unlike the identity checks used
        // elsewhere.
        if (!(apprenticeTome.m_41720_() instanceof ApprenticeTomeItem)) return null;
        if (!(ominousBanner.m_41720_() instanceof BannerItem)) return null;
        // The banner is accepted when its item and tag data match the raid leader banner.
        if (!ItemStack.m_150942_(ominousBanner, Raid.m_37779_())) return null;
        // No remainders are set, and the new tome is built fresh, so nothing from the Apprentice
        // Tome, its spells included, is carried over.
        return new Result(new ItemStack(ModItems.PILLAGER_TOME.get()),
                          PILLAGER_TOME_CRAFT_MANA_COST);
    }

    // ── Apprentice Tome draining ──────────────────────────────────────────────

    private static Result tryDrainApprentice(ItemStack target, ItemStack apprentice) {
        // Slot 1 is the target tome, any entry of COMBINABLE_TOMES, and slot 2 is the Apprentice
        // Tome.
        if (target.m_41619_() || apprentice.m_41619_()) return null;
        if (!COMBINABLE_TOMES.contains(target.m_41720_())) return null;
        if (!(apprentice.m_41720_() instanceof ApprenticeTomeItem)) return null;

        // ForeignSpellRegistry gives the keys that belong to the target tome. Only apprentice
        // spells in that set can move.
        Set<String> ownKeys = ForeignSpellRegistry.keysForTomeItem(target.m_41720_());
        if (ownKeys.isEmpty()) return null;  // no element spells for this tome — nothing to borrow

        Set<String> apprenticeSpells = new LinkedHashSet<>(getLearnedSpells(apprentice));
        Set<String> toTransfer = new LinkedHashSet<>(apprenticeSpells);
        toTransfer.retainAll(ownKeys);  // only spells of the target tome's element
        if (toTransfer.isEmpty()) return null;

        // Example: target {a,b}, apprentice {b,c,z}, own keys {a,b,c}. toTransfer is {b,c}, the
        // target becomes {a,b,c} and the apprentice keeps {z}.
        Set<String> elemSpells = new LinkedHashSet<>(getLearnedSpells(target));
        elemSpells.addAll(toTransfer);
        // Applies the same per-type limit and native-first rule that tome merging uses.
        elemSpells = capToNativeFirst(target.m_41720_(), elemSpells);
        toTransfer.retainAll(elemSpells);
        if (toTransfer.isEmpty()) return null;

        ItemStack resultTome = withSpells(target, elemSpells);

        // Remove the transferred spells from the Apprentice Tome
        Set<String> remaining = new LinkedHashSet<>(apprenticeSpells);
        // Every key in toTransfer is removed from the apprentice, including keys the target
        // already had.
        remaining.removeAll(toTransfer);
        ItemStack resultApprentice = withSpells(apprentice, remaining);

        // The Apprentice Tome's remainder goes in the second-slot position, and the first slot's
        // remainder is null.
        return new Result(resultTome, APPRENTICE_DRAIN_MANA_COST, resultApprentice);
    }

    /** Returns a copy of {@code tome} with its LearnedSpells replaced by {@code spells}. */
    private static ItemStack withSpells(ItemStack tome, Set<String> spells) {
        // Spells are written to the ListTag in the set's iteration order, which for the
        // LinkedHashSet sets built in this class is insertion order.
        ItemStack copy = tome.m_41777_();
        ListTag list = new ListTag();
        for (String k : spells) list.add(StringTag.m_129297_(k));
        copy.m_41784_().m_128365_(TAG_SPELLS, list);
        return copy;
    }

    // ── Spell list reading ────────────────────────────────────────────────────

    private static List<String> getLearnedSpells(ItemStack stack) {
        List<String> result = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag has no spells, so the result is an empty list, never null.
        if (tag == null) return result;
        ListTag list = tag.m_128437_(TAG_SPELLS, 8);
        // Entries are read in stored order, and any duplicate keys in the tag survive here. Every
        // caller wraps the list in a LinkedHashSet, which drops them.
        for (int i = 0; i < list.size(); i++) result.add(list.m_128778_(i));
        return result;
    }
}
