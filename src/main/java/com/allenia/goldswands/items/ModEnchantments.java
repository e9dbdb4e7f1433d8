/*
 * Declares the mod's enchantments in a DeferredRegister under the goldswands namespace: two
 * mod-only entries, detonation and vein_miner, and twenty-nine extended counterparts of vanilla
 * enchantments. The counterparts are built from shared Extended classes, set up by rarity, slots
 * and, for some, a protection type or an item category. Each field is a RegistryObject whose
 * supplier runs when the register fires, so no enchantment instance exists when the class loads.
 * extendedCounterpartOf links the two sets: on its first call it builds a map from vanilla
 * Enchantments constants to these RegistryObjects, and on each lookup it resolves the matching
 * one.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.enchantment.DetonationEnchantment;
import com.allenia.goldswands.enchantment.ExtendedArrowFireEnchantment;
import com.allenia.goldswands.enchantment.ExtendedArrowKnockbackEnchantment;
import com.allenia.goldswands.enchantment.ExtendedArrowPiercingEnchantment;
import com.allenia.goldswands.enchantment.ExtendedDepthStriderEnchantment;
import com.allenia.goldswands.enchantment.ExtendedDigDurabilityEnchantment;
import com.allenia.goldswands.enchantment.ExtendedFireAspectEnchantment;
import com.allenia.goldswands.enchantment.ExtendedFishingSpeedEnchantment;
import com.allenia.goldswands.enchantment.ExtendedFrostWalkerEnchantment;
import com.allenia.goldswands.enchantment.ExtendedKnockbackEnchantment;
import com.allenia.goldswands.enchantment.ExtendedLootBonusEnchantment;
import com.allenia.goldswands.enchantment.ExtendedMendingEnchantment;
import com.allenia.goldswands.enchantment.ExtendedMultiShotEnchantment;
import com.allenia.goldswands.enchantment.ExtendedOxygenEnchantment;
import com.allenia.goldswands.enchantment.ExtendedProtectionEnchantment;
import com.allenia.goldswands.enchantment.ExtendedQuickChargeEnchantment;
import com.allenia.goldswands.enchantment.ExtendedSoulSpeedEnchantment;
import com.allenia.goldswands.enchantment.ExtendedSweepingEdgeEnchantment;
import com.allenia.goldswands.enchantment.ExtendedSwiftSneakEnchantment;
import com.allenia.goldswands.enchantment.ExtendedThornsEnchantment;
import com.allenia.goldswands.enchantment.ExtendedTridentChannelingEnchantment;
import com.allenia.goldswands.enchantment.ExtendedTridentLoyaltyEnchantment;
import com.allenia.goldswands.enchantment.ExtendedTridentRiptideEnchantment;
import com.allenia.goldswands.enchantment.ExtendedWaterWorkerEnchantment;
import com.allenia.goldswands.enchantment.VeinMinerEnchantment;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ProtectionEnchantment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEnchantments {

    /**
     * Every field below registers through this one register, so each id is goldswands:<name>, and
     * the register must have fired before any of these RegistryObjects can be resolved.
     */
    public static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "goldswands");

    /** All armor slots, for enchantments that apply to any armor piece. */
    private static final EquipmentSlot[] ARMOR_SLOTS = new EquipmentSlot[]{
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /**
     * A mod-only enchantment; it is never a value in the counterpart map, so extendedCounterpartOf
     * never returns it.
     */
    public static final RegistryObject<Enchantment> DETONATION = ENCHANTMENTS.register("detonation", DetonationEnchantment::new);

    // Extended versions of vanilla enchantments.
    public static final RegistryObject<Enchantment> PROTECTION_V = ENCHANTMENTS.register("protection_v",
            () -> new ExtendedProtectionEnchantment(Enchantment.Rarity.COMMON, ProtectionEnchantment.Type.ALL, ARMOR_SLOTS));
    /**
     * The five protection-style entries share ExtendedProtectionEnchantment and differ only in
     * rarity and ProtectionEnchantment.Type; FEATHER_FALLING_V uses Type.FALL but still lists all
     * four ARMOR_SLOTS, like the rest.
     */
    public static final RegistryObject<Enchantment> FIRE_PROTECTION_V = ENCHANTMENTS.register("fire_protection_v",
            () -> new ExtendedProtectionEnchantment(Enchantment.Rarity.UNCOMMON, ProtectionEnchantment.Type.FIRE, ARMOR_SLOTS));
    public static final RegistryObject<Enchantment> BLAST_PROTECTION_V = ENCHANTMENTS.register("blast_protection_v",
            () -> new ExtendedProtectionEnchantment(Enchantment.Rarity.RARE, ProtectionEnchantment.Type.EXPLOSION, ARMOR_SLOTS));
    public static final RegistryObject<Enchantment> PROJECTILE_PROTECTION_V = ENCHANTMENTS.register("projectile_protection_v",
            () -> new ExtendedProtectionEnchantment(Enchantment.Rarity.UNCOMMON, ProtectionEnchantment.Type.PROJECTILE, ARMOR_SLOTS));
    public static final RegistryObject<Enchantment> FEATHER_FALLING_V = ENCHANTMENTS.register("feather_falling_v",
            () -> new ExtendedProtectionEnchantment(Enchantment.Rarity.UNCOMMON, ProtectionEnchantment.Type.FALL, ARMOR_SLOTS));
    /**
     * Thorns, respiration and depth strider also take ARMOR_SLOTS, and every one of these
     * constructors receives the same array instance.
     */
    public static final RegistryObject<Enchantment> THORNS_V = ENCHANTMENTS.register("thorns_v",
            () -> new ExtendedThornsEnchantment(Enchantment.Rarity.VERY_RARE, ARMOR_SLOTS));
    /**
     * FROST_WALKER_V and SOUL_SPEED_V are limited to FEET, SWIFT_SNEAK_V to LEGS, and
     * AQUA_AFFINITY_II to HEAD.
     */
    public static final RegistryObject<Enchantment> FROST_WALKER_V = ENCHANTMENTS.register("frost_walker_v",
            () -> new ExtendedFrostWalkerEnchantment(Enchantment.Rarity.RARE, EquipmentSlot.FEET));
    /**
     * The weapon, bow, crossbow, trident and rod entries from here on name only MAINHAND as their
     * slot.
     */
    public static final RegistryObject<Enchantment> KNOCKBACK_V = ENCHANTMENTS.register("knockback_v",
            () -> new ExtendedKnockbackEnchantment(Enchantment.Rarity.UNCOMMON, EquipmentSlot.MAINHAND));
    public static final RegistryObject<Enchantment> PUNCH_V = ENCHANTMENTS.register("punch_v",
            () -> new ExtendedArrowKnockbackEnchantment(Enchantment.Rarity.RARE, EquipmentSlot.MAINHAND));
    public static final RegistryObject<Enchantment> FIRE_ASPECT_V = ENCHANTMENTS.register("fire_aspect_v",
            () -> new ExtendedFireAspectEnchantment(Enchantment.Rarity.RARE, EquipmentSlot.MAINHAND));
    public static final RegistryObject<Enchantment> RESPIRATION_V = ENCHANTMENTS.register("respiration_v",
            () -> new ExtendedOxygenEnchantment(Enchantment.Rarity.RARE, ARMOR_SLOTS));
    /**
     * The only entry with the suffix _ii; every other extended entry ends in _v.
     */
    public static final RegistryObject<Enchantment> AQUA_AFFINITY_II = ENCHANTMENTS.register("aqua_affinity_ii",
            () -> new ExtendedWaterWorkerEnchantment(Enchantment.Rarity.RARE, EquipmentSlot.HEAD));
    public static final RegistryObject<Enchantment> SWEEPING_EDGE_V = ENCHANTMENTS.register("sweeping_edge_v",
            () -> new ExtendedSweepingEdgeEnchantment(Enchantment.Rarity.RARE, EquipmentSlot.MAINHAND));
    public static final RegistryObject<Enchantment> SOUL_SPEED_V = ENCHANTMENTS.register("soul_speed_v",
            () -> new ExtendedSoulSpeedEnchantment(Enchantment.Rarity.VERY_RARE, EquipmentSlot.FEET));
    public static final RegistryObject<Enchantment> SWIFT_SNEAK_V = ENCHANTMENTS.register("swift_sneak_v",
            () -> new ExtendedSwiftSneakEnchantment(Enchantment.Rarity.VERY_RARE, EquipmentSlot.LEGS));

    /**
     * UNBREAKING_V is registered for MAINHAND only, while MENDING_V below takes every
     * EquipmentSlot.
     */
    public static final RegistryObject<Enchantment> UNBREAKING_V = ENCHANTMENTS.register("unbreaking_v",
            () -> new ExtendedDigDurabilityEnchantment(Enchantment.Rarity.UNCOMMON, EquipmentSlot.MAINHAND));
    public static final RegistryObject<Enchantment> PIERCING_V = ENCHANTMENTS.register("piercing_v",
            () -> new ExtendedArrowPiercingEnchantment(Enchantment.Rarity.COMMON, EquipmentSlot.MAINHAND));
    public static final RegistryObject<Enchantment> QUICK_CHARGE_V = ENCHANTMENTS.register("quick_charge_v",
            () -> new ExtendedQuickChargeEnchantment(Enchantment.Rarity.UNCOMMON, EquipmentSlot.MAINHAND));
    public static final RegistryObject<Enchantment> LOYALTY_V = ENCHANTMENTS.register("loyalty_v",
            () -> new ExtendedTridentLoyaltyEnchantment(Enchantment.Rarity.UNCOMMON, EquipmentSlot.MAINHAND));
    public static final RegistryObject<Enchantment> RIPTIDE_V = ENCHANTMENTS.register("riptide_v",
            () -> new ExtendedTridentRiptideEnchantment(Enchantment.Rarity.RARE, EquipmentSlot.MAINHAND));
    public static final RegistryObject<Enchantment> LURE_V = ENCHANTMENTS.register("lure_v",
            () -> new ExtendedFishingSpeedEnchantment(Enchantment.Rarity.RARE, EquipmentSlot.MAINHAND));

    /**
     * The three loot-bonus entries share one class and differ by EnchantmentCategory and by the
     * vanilla enchantment passed in, which is the same constant extendedCounterpartOf uses as
     * their map key.
     */
    public static final RegistryObject<Enchantment> FORTUNE_V = ENCHANTMENTS.register("fortune_v",
            () -> new ExtendedLootBonusEnchantment(Enchantment.Rarity.RARE, EnchantmentCategory.DIGGER, Enchantments.f_44987_, EquipmentSlot.MAINHAND));
    public static final RegistryObject<Enchantment> LOOTING_V = ENCHANTMENTS.register("looting_v",
            () -> new ExtendedLootBonusEnchantment(Enchantment.Rarity.RARE, EnchantmentCategory.WEAPON, Enchantments.f_44982_, EquipmentSlot.MAINHAND));
    public static final RegistryObject<Enchantment> LUCK_OF_THE_SEA_V = ENCHANTMENTS.register("luck_of_the_sea_v",
            () -> new ExtendedLootBonusEnchantment(Enchantment.Rarity.RARE, EnchantmentCategory.FISHING_ROD, Enchantments.f_44953_, EquipmentSlot.MAINHAND));

    /**
     * DEPTH_STRIDER_V takes all of ARMOR_SLOTS, whereas FROST_WALKER_V and SOUL_SPEED_V take FEET
     * alone.
     */
    public static final RegistryObject<Enchantment> DEPTH_STRIDER_V = ENCHANTMENTS.register("depth_strider_v",
            () -> new ExtendedDepthStriderEnchantment(Enchantment.Rarity.RARE, ARMOR_SLOTS));
    public static final RegistryObject<Enchantment> CHANNELING_V = ENCHANTMENTS.register("channeling_v",
            () -> new ExtendedTridentChannelingEnchantment(Enchantment.Rarity.VERY_RARE, EquipmentSlot.MAINHAND));
    public static final RegistryObject<Enchantment> FLAME_V = ENCHANTMENTS.register("flame_v",
            () -> new ExtendedArrowFireEnchantment(Enchantment.Rarity.RARE, EquipmentSlot.MAINHAND));
    /**
     * EquipmentSlot.values() returns a new array holding every slot, so this entry covers hands
     * and armor alike.
     */
    public static final RegistryObject<Enchantment> MENDING_V = ENCHANTMENTS.register("mending_v",
            () -> new ExtendedMendingEnchantment(Enchantment.Rarity.RARE, EquipmentSlot.values()));
    public static final RegistryObject<Enchantment> MULTISHOT_V = ENCHANTMENTS.register("multishot_v",
            () -> new ExtendedMultiShotEnchantment(Enchantment.Rarity.RARE, EquipmentSlot.MAINHAND));

    /**
     * The second mod-only entry, also left out of the counterpart map.
     */
    public static final RegistryObject<Enchantment> VEIN_MINER = ENCHANTMENTS.register("vein_miner", VeinMinerEnchantment::new);

    /**
     * Filled by extendedCounterpartOf; it stays null until the first call, and after that the same
     * map serves every call.
     */
    private static Map<Enchantment, RegistryObject<Enchantment>> counterparts;

    /**
     * Registered "extended" counterpart for a vanilla enchantment, or null if the mod doesn't provide one.
     */
    public static Enchantment extendedCounterpartOf(Enchantment vanilla) {
        // The map is built only when first asked for, not in a static initializer; because it
        // holds RegistryObjects rather than instances, building it does not resolve any registry
        // entry.
        if (counterparts == null) {
            // Each of the twenty-nine extended fields appears exactly once as a value; any vanilla
            // enchantment not listed here has no counterpart and yields null.
            Map<Enchantment, RegistryObject<Enchantment>> map = new HashMap<>();
            map.put(Enchantments.f_44965_, PROTECTION_V);
            map.put(Enchantments.f_44966_, FIRE_PROTECTION_V);
            map.put(Enchantments.f_44968_, BLAST_PROTECTION_V);
            map.put(Enchantments.f_44969_, PROJECTILE_PROTECTION_V);
            map.put(Enchantments.f_44967_, FEATHER_FALLING_V);
            map.put(Enchantments.f_44972_, THORNS_V);
            map.put(Enchantments.f_44974_, FROST_WALKER_V);
            map.put(Enchantments.f_44980_, KNOCKBACK_V);
            map.put(Enchantments.f_44989_, PUNCH_V);
            map.put(Enchantments.f_44981_, FIRE_ASPECT_V);
            map.put(Enchantments.f_44970_, RESPIRATION_V);
            map.put(Enchantments.f_44971_, AQUA_AFFINITY_II);
            map.put(Enchantments.f_44983_, SWEEPING_EDGE_V);
            map.put(Enchantments.f_44976_, SOUL_SPEED_V);
            map.put(Enchantments.f_220304_, SWIFT_SNEAK_V);
            map.put(Enchantments.f_44986_, UNBREAKING_V);
            map.put(Enchantments.f_44961_, PIERCING_V);
            map.put(Enchantments.f_44960_, QUICK_CHARGE_V);
            map.put(Enchantments.f_44955_, LOYALTY_V);
            map.put(Enchantments.f_44957_, RIPTIDE_V);
            map.put(Enchantments.f_44954_, LURE_V);
            map.put(Enchantments.f_44987_, FORTUNE_V);
            map.put(Enchantments.f_44982_, LOOTING_V);
            map.put(Enchantments.f_44953_, LUCK_OF_THE_SEA_V);
            map.put(Enchantments.f_44973_, DEPTH_STRIDER_V);
            map.put(Enchantments.f_44958_, CHANNELING_V);
            map.put(Enchantments.f_44990_, FLAME_V);
            map.put(Enchantments.f_44962_, MENDING_V);
            map.put(Enchantments.f_44959_, MULTISHOT_V);
            // The field is assigned only after all the puts, so the null check above builds the
            // map once and later calls skip straight to the lookup.
            counterparts = map;
        }
        // HashMap.get returns null for an unlisted or null key, and the check below then returns
        // null without touching any RegistryObject.
        RegistryObject<Enchantment> extended = counterparts.get(vanilla);
        // get() resolves the registered instance, so a hit here works only after enchantment
        // registration has run.
        return extended != null ? extended.get() : null;
    }
}
