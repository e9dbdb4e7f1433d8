/*
 * Adds JEI information pages that tell players how to obtain certain mod items. register runs a
 * fixed list of item and key pairs through info. info builds a stack from each registry object and
 * attaches translatable text whose key is "jei.goldswands.acquisition." followed by the short key.
 * Many items share a key and so show the same text. Because info calls get() on each
 * RegistryObject, register must run only after those items are registered.
 */
package com.allenia.goldswands.compat.jei;

import com.allenia.goldswands.items.ModItems;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

/**
 * Attaches an acquisition info page to items in JEI, spelling out how to get them.
 */
final class JeiAcquisitionInfo {
    /**
     * Has only static methods, so it is never created.
     */
    private JeiAcquisitionInfo() {}

    /**
     * Each line is an independent addIngredientInfo call, so entries that share a key need not sit
     * next to each other. For example, "psycho_researcher" covers three items and "dracosian_page"
     * covers twelve.
     */
    static void register(IRecipeRegistration registration) {
        // Some keys name a single item, as here; others name a shared source that several items
        // point to.
        info(registration, ModItems.DRACOSIAN_BARK, "dracosian_bark");
        info(registration, ModItems.SCULK_CORRUPTED_MANA_SHARD, "psycho_researcher");
        info(registration, ModItems.DRIPSTONE_COLLAPSE, "psycho_researcher");
        info(registration, ModItems.ELDER_PROTECTION, "psycho_researcher");
        info(registration, ModItems.TRIPLE_STRIKE, "triple_strike");
        info(registration, ModItems.SOUL_INFUSED_MANA_POWDER, "hellish_researcher");
        info(registration, ModItems.LAVA_RAIN, "hellish_researcher");
        info(registration, ModItems.SOUL_DRAINAGE, "hellish_researcher");
        info(registration, ModItems.SLIMEY_MANA_GOO, "acid_slime");
        info(registration, ModItems.ACID_CROSSBOW, "acid_slime");
        info(registration, ModItems.CROAKING_MANA_GLAND, "frog_lord");
        info(registration, ModItems.FROG_WHIP, "frog_lord");
        info(registration, ModItems.LIQUID_LIGHTNING, "ancient_electric_fae");
        info(registration, ModItems.COPPER_ROD, "ancient_electric_fae");
        info(registration, ModItems.HEART_OF_EARTH, "disturbed_earth_fae");
        info(registration, ModItems.RAW_IRONBARK, "disturbed_earth_fae");
        info(registration, ModItems.ELDRITCH_FIN, "eldritch_water_guardian");
        info(registration, ModItems.SOUL_SPINE, "spirit_guard");
        info(registration, ModItems.WILDFIRE_CROWN, "wildfire");
        info(registration, ModItems.MAGMA_KING, "wildfire");
        info(registration, ModItems.SMOKESCREEN, "wildfire");
        // Reuses the "acid_slime" text already given to SLIMEY_MANA_GOO and ACID_CROSSBOW, even
        // though it is listed apart from them.
        info(registration, ModItems.ROYAL_OOZE, "acid_slime");
        info(registration, ModItems.GAIN_DISTANCE, "disturbed_earth_fae");
        info(registration, ModItems.SPORE_GARDEN, "atlas_heartbloom");
        info(registration, ModItems.MOTHWING_BLADE, "mothera");
        info(registration, ModItems.GOSSAMER_CLASP, "mothera_rare");
        info(registration, ModItems.HEARTBLOOM_THORN, "atlas_heartbloom");
        info(registration, ModItems.ROYAL_ASCENT, "queen_baabee");
        info(registration, ModItems.THUNDERHEAD, "queen_baabee");
        info(registration, ModItems.FLOATING_CLOUD, "queen_baabee");
        info(registration, ModItems.ROYAL_JELLY, "queen_baabee");
        info(registration, ModItems.AMALGAM_CORE, "amalgamation");
        info(registration, ModItems.CONTAINMENT_BREACH, "amalgamation");
        info(registration, ModItems.VOID_RIFT, "void_researcher");
        info(registration, ModItems.SHULKER_VOLLEY, "void_researcher");
        info(registration, ModItems.BANISH, "void_researcher");
        info(registration, ModItems.VOID_TOUCHED_PEARL, "void_researcher");
        info(registration, ModItems.UNDERTOW, "amalgamation");
        info(registration, ModItems.UNSTABLE_FUSION, "amalgamation");
        info(registration, ModItems.SLICK_STITCHES, "eldritch_water_guardian");
        info(registration, ModItems.SPINAL_SIPHON, "eldritch_water_guardian");
        // "dracosis_sword" and "dracosis_scrap" are separate keys, so these two items can carry
        // different text.
        info(registration, ModItems.CURSED_SWORD, "dracosis_sword");
        info(registration, ModItems.CURSED_ENTRAPMENT_SCRAP, "dracosis_scrap");
        info(registration, ModItems.DIMENSIONAL_RIFT, "dimensional_rift");
        info(registration, ModItems.DRACOSIAN_TOME, "dracosian_tome");
        info(registration, ModItems.CURSE_SYMBIOSIS, "dracosian_page");
        info(registration, ModItems.RESTRAINMENT, "dracosian_page");
        info(registration, ModItems.DESTRUCTION_BALL, "dracosian_page");
        info(registration, ModItems.DRACOSIAN_GOLEMS, "dracosian_page");
        info(registration, ModItems.SWORD_BARRAGE, "dracosian_page");
        info(registration, ModItems.SWORD_WHIP, "dracosian_page");
        info(registration, ModItems.JUMP_IN_BATTLE, "dracosian_page");
        info(registration, ModItems.MONOLITH_SLAM, "dracosian_page");
        info(registration, ModItems.COUNTERSPELL, "dracosian_page");
        info(registration, ModItems.AUTONOMOUS_INSTINCT, "dracosian_page");
        info(registration, ModItems.MEDITATE, "dracosian_page");
        info(registration, ModItems.COPYCAT, "dracosian_page");
        info(registration, ModItems.DESTRUCTION_MANA_AMULET, "destruction_mana_amulet");
        // To add an item, add a line here with a key, and an entry for the full key in the
        // language files.
        info(registration, ModItems.SONIC_BOOM, "warden");
    }

    /**
     * Resolves the registry object right away and adds one info entry for a fresh single-item
     * stack.
     */
    private static void info(IRecipeRegistration registration, RegistryObject<Item> item, String key) {
        // For example, the key "triple_strike" becomes "jei.goldswands.acquisition.triple_strike".
        registration.addIngredientInfo(new ItemStack(item.get()), VanillaTypes.ITEM_STACK,
                Component.m_237115_("jei.goldswands.acquisition." + key));
    }
}
