/*
 * Registers the codecs that Forge uses to decode the mod's global loot modifiers, in Forge's loot
 * modifier serializer registry under the goldswands namespace. Each field maps a type id, such as
 * goldswands:add_earth_spell, to the CODEC of one modifier class. A modifier data file that names
 * that id is decoded by that codec. The handles stay empty until register has attached
 * LOOT_MODIFIER_SERIALIZERS to the mod event bus and the registry event has fired.
 */
package com.allenia.goldswands.loot;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Global loot modifier serializers added by the mod. */
public class ModLootModifiers {

    /**
     * The wildcard bound lets each entry keep its own concrete codec type while every value is
     * still a codec of some IGlobalLootModifier subtype.
     */
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIER_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "goldswands");

    /**
     * The lambda puts off reading AddEarthSpellModifier.CODEC until the registry event calls the
     * supplier, so that class's static setup runs then rather than when this class loads.
     */
    public static final RegistryObject<Codec<AddEarthSpellModifier>> ADD_EARTH_SPELL =
            LOOT_MODIFIER_SERIALIZERS.register("add_earth_spell", () -> AddEarthSpellModifier.CODEC);

    public static final RegistryObject<Codec<AddWaterSpellModifier>> ADD_WATER_SPELL =
            LOOT_MODIFIER_SERIALIZERS.register("add_water_spell", () -> AddWaterSpellModifier.CODEC);

    /**
     * Each name must be unique within this register; DeferredRegister rejects a second entry with
     * the same string.
     */
    public static final RegistryObject<Codec<AddClericLootModifier>> ADD_CLERIC_LOOT =
            LOOT_MODIFIER_SERIALIZERS.register("add_cleric_loot", () -> AddClericLootModifier.CODEC);

    public static final RegistryObject<Codec<AddManaAppleLootModifier>> ADD_MANA_APPLE_LOOT =
            LOOT_MODIFIER_SERIALIZERS.register("add_mana_apple_loot", () -> AddManaAppleLootModifier.CODEC);

    public static final RegistryObject<Codec<AddAmuletLootModifier>> ADD_AMULET_LOOT =
            LOOT_MODIFIER_SERIALIZERS.register("add_amulet_loot", () -> AddAmuletLootModifier.CODEC);

    public static final RegistryObject<Codec<AddLightningSpellModifier>> ADD_LIGHTNING_SPELL =
        LOOT_MODIFIER_SERIALIZERS.register("add_lightning_spell", () -> AddLightningSpellModifier.CODEC);

    public static final RegistryObject<Codec<AddFireSpellModifier>> ADD_FIRE_SPELL =
        LOOT_MODIFIER_SERIALIZERS.register("add_fire_spell", () -> AddFireSpellModifier.CODEC);

    public static final RegistryObject<Codec<AddSoulSpellModifier>> ADD_SOUL_SPELL =
        LOOT_MODIFIER_SERIALIZERS.register("add_soul_spell", () -> AddSoulSpellModifier.CODEC);

    public static final RegistryObject<Codec<AddSkyRealmFanModifier>> ADD_SKY_REALM_FAN =
        LOOT_MODIFIER_SERIALIZERS.register("add_sky_realm_fan", () -> AddSkyRealmFanModifier.CODEC);

    public static final RegistryObject<Codec<AddEcholocationAntlerModifier>> ADD_ECHOLOCATION_ANTLER =
        LOOT_MODIFIER_SERIALIZERS.register("add_echolocation_antler", () -> AddEcholocationAntlerModifier.CODEC);

    public static final RegistryObject<Codec<HolidayLootModifier>> HOLIDAY_LOOT =
        LOOT_MODIFIER_SERIALIZERS.register("holiday_loot", () -> HolidayLootModifier.CODEC);

    public static final RegistryObject<Codec<AddSonicBoomModifier>> ADD_SONIC_BOOM =
        LOOT_MODIFIER_SERIALIZERS.register("add_sonic_boom", () -> AddSonicBoomModifier.CODEC);

    public static final RegistryObject<Codec<AddStructureLocatorModifier>> ADD_STRUCTURE_LOCATOR =
        LOOT_MODIFIER_SERIALIZERS.register("add_structure_locator", () -> AddStructureLocatorModifier.CODEC);

    public static final RegistryObject<Codec<AddSculkSpellModifier>> ADD_SCULK_SPELL =
        LOOT_MODIFIER_SERIALIZERS.register("add_sculk_spell", () -> AddSculkSpellModifier.CODEC);

    /**
     * Unlike its neighbours, this passes AddItemModifier.CODEC itself as the supplier argument.
     * That constant must therefore already be a Supplier of the codec, and it is read when this
     * field is set up, while its get() still waits until registration.
     */
    public static final RegistryObject<Codec<AddItemModifier>> ADD_ITEM =
        LOOT_MODIFIER_SERIALIZERS.register("add_item", AddItemModifier.CODEC);

    /**
     * Tome and spell entries are separate ids with separate codecs, so a data file must name the
     * exact one it wants, for example goldswands:add_void_tome rather than
     * goldswands:add_void_spell.
     */
    public static final RegistryObject<Codec<AddVoidTomeModifier>> ADD_VOID_TOME =
        LOOT_MODIFIER_SERIALIZERS.register("add_void_tome", () -> AddVoidTomeModifier.CODEC);

    public static final RegistryObject<Codec<AddVoidSpellModifier>> ADD_VOID_SPELL =
        LOOT_MODIFIER_SERIALIZERS.register("add_void_spell", () -> AddVoidSpellModifier.CODEC);

    public static final RegistryObject<Codec<AddPillagerSpellModifier>> ADD_PILLAGER_SPELL =
        LOOT_MODIFIER_SERIALIZERS.register("add_pillager_spell", () -> AddPillagerSpellModifier.CODEC);

    public static final RegistryObject<Codec<AddPillagerTomeModifier>> ADD_PILLAGER_TOME =
        LOOT_MODIFIER_SERIALIZERS.register("add_pillager_tome", () -> AddPillagerTomeModifier.CODEC);

    public static final RegistryObject<Codec<AddSculkTomeModifier>> ADD_SCULK_TOME =
        LOOT_MODIFIER_SERIALIZERS.register("add_sculk_tome", () -> AddSculkTomeModifier.CODEC);

    public static final RegistryObject<Codec<AddWitchRuneModifier>> ADD_WITCH_RUNE =
        LOOT_MODIFIER_SERIALIZERS.register("add_witch_rune", () -> AddWitchRuneModifier.CODEC);

    public static final RegistryObject<Codec<AddBlazeFireRuneModifier>> ADD_BLAZE_FIRE_RUNE =
        LOOT_MODIFIER_SERIALIZERS.register("add_blaze_fire_rune", () -> AddBlazeFireRuneModifier.CODEC);

    public static final RegistryObject<Codec<AddWitherSkeletonSoulRuneModifier>> ADD_WITHER_SKELETON_SOUL_RUNE =
        LOOT_MODIFIER_SERIALIZERS.register("add_wither_skeleton_soul_rune", () -> AddWitherSkeletonSoulRuneModifier.CODEC);

    public static final RegistryObject<Codec<AddWitherStaffModifier>> ADD_WITHER_STAFF =
        LOOT_MODIFIER_SERIALIZERS.register("add_wither_staff", () -> AddWitherStaffModifier.CODEC);

    public static final RegistryObject<Codec<AddGiantMagicDropsModifier>> ADD_GIANT_MAGIC_DROPS =
        LOOT_MODIFIER_SERIALIZERS.register("add_giant_magic_drops", () -> AddGiantMagicDropsModifier.CODEC);

    public static final RegistryObject<Codec<AddGreatBowModifier>> ADD_GREAT_BOW =
        LOOT_MODIFIER_SERIALIZERS.register("add_great_bow", () -> AddGreatBowModifier.CODEC);

    public static final RegistryObject<Codec<AddAmethystBowModifier>> ADD_AMETHYST_BOW =
        LOOT_MODIFIER_SERIALIZERS.register("add_amethyst_bow", () -> AddAmethystBowModifier.CODEC);

    /**
     * A new modifier is added as another field of this same form, and its class needs a matching
     * static CODEC.
     */
    public static final RegistryObject<Codec<AddTntArmorPieceModifier>> ADD_TNT_ARMOR_PIECE =
        LOOT_MODIFIER_SERIALIZERS.register("add_tnt_armor_piece", () -> AddTntArmorPieceModifier.CODEC);

    /**
     * Call this once with the mod event bus during mod setup. If it is skipped, no codec is
     * registered and modifier files that name these ids cannot be decoded.
     */
    public static void register(IEventBus eventBus) {
        LOOT_MODIFIER_SERIALIZERS.register(eventBus);
    }
}
