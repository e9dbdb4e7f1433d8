/*
 * Builds the JEI integration for the mod: it registers four custom recipe categories, then fills
 * them and JEI's vanilla brewing type with display-only recipe objects, and names the blocks or
 * items that act as catalysts. registerRecipes is the centre. It builds the anvil list inline and
 * hands off to three builders: altar, shimmer and tome learning. The three builders read static
 * recipe tables and predicates held by the block, fluid, item and loot classes, so JEI shows
 * whatever those tables contain when the plugin runs. Most builders also scan the whole Forge item
 * registry, so they depend on every item being registered before JEI calls in.
 */
package com.allenia.goldswands.compat.jei;

import com.allenia.goldswands.block.ArcaneAnvilCombining;
import com.allenia.goldswands.block.HellishAlter;
import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.fluid.ShimmerEvents;
import com.allenia.goldswands.items.ApprenticeTomeItem;
import com.allenia.goldswands.items.ClericTomeItem;
import com.allenia.goldswands.items.ConquerorTomeItem;
import com.allenia.goldswands.items.DracosianTomeItem;
import com.allenia.goldswands.items.EarthSpellPageItem;
import com.allenia.goldswands.items.ElementalForeignSpells;
import com.allenia.goldswands.items.FalseRealmSpellPageItem;
import com.allenia.goldswands.items.FireSpellPageItem;
import com.allenia.goldswands.items.ForeignSpellRegistry;
import com.allenia.goldswands.items.GamblerTomeItem;
import com.allenia.goldswands.items.HermitTomeItem;
import com.allenia.goldswands.items.LightningSpellPageItem;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.PillagerSpellPageItem;
import com.allenia.goldswands.items.SculkSpellPageItem;
import com.allenia.goldswands.items.SoulSpellPageItem;
import com.allenia.goldswands.items.SpellPageItem;
import com.allenia.goldswands.items.TomeOfFalseRealmsItem;
import com.allenia.goldswands.items.VoidTomeItem;
import com.allenia.goldswands.items.WaterSpellPageItem;
import com.allenia.goldswands.loot.AddEarthSpellModifier;
import com.allenia.goldswands.loot.AddLightningSpellModifier;
import com.allenia.goldswands.loot.AddPillagerSpellModifier;
import com.allenia.goldswands.loot.AddSoulSpellModifier;
import com.allenia.goldswands.loot.AddWaterSpellModifier;
import com.allenia.goldswands.recipes.BlankPageLearningRecipe;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

@JeiPlugin
public class GoldsWandsJeiPlugin implements IModPlugin {
    /**
     * Fixed id "goldswands:jei_plugin" that JEI uses to tell this plugin apart from others. It
     * must stay stable and unique.
     */
    private static final ResourceLocation UID =
            new ResourceLocation("goldswands", "jei_plugin");

    /**
     * Returns the one shared UID instance rather than building a new location on every call.
     */
    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    /**
     * Every category gets the same GUI helper from JEI. Each category's TYPE must be registered
     * here, because registerRecipes and registerRecipeCatalysts later add recipes and catalysts
     * under those TYPE keys.
     */
    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new ArcaneAnvilCategory(registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new HellishAlterCategory(registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new ShimmerCategory(registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new TomeLearningCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Brewing: Manaite turns each of these potions into a mana potion.
        java.util.List<mezz.jei.api.recipe.vanilla.IJeiBrewingRecipe> brewing = new java.util.ArrayList<>();
        // One brewing recipe per base potion in this three-entry list, so JEI shows three entries
        // that all end in the same MANA_POTION.
        for (net.minecraft.world.item.alchemy.Potion base : java.util.List.of(
                net.minecraft.world.item.alchemy.Potions.f_43584_,
                net.minecraft.world.item.alchemy.Potions.f_43585_,
                net.minecraft.world.item.alchemy.Potions.f_43586_)) {
            // Input bottle built from Items.f_42589_ together with the current base potion. This
            // stack, not a plain item, is what JEI shows in the input slot.
            net.minecraft.world.item.ItemStack water =
                    net.minecraft.world.item.alchemy.PotionUtils.m_43549_(
                            new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42589_), base);
            // The base potion's registry key feeds the recipe id below. Each of the three ids then
            // differs, for example "goldswands:brewing/mana_potion_from_" followed by that key's
            // path.
            net.minecraft.resources.ResourceLocation baseKey =
                    net.minecraftforge.registries.ForgeRegistries.POTIONS.getKey(base);
            brewing.add(registration.getVanillaRecipeFactory().createBrewingRecipe(
                    java.util.List.of(new net.minecraft.world.item.ItemStack(ModItems.MANAITE.get())),
                    water,
                    new net.minecraft.world.item.ItemStack(ModItems.MANA_POTION.get()),
                    new net.minecraft.resources.ResourceLocation(
                            "goldswands", "brewing/mana_potion_from_" + baseKey.m_135815_())));
        }
        // Added under JEI's built-in BREWING type, so no category of this mod's own is needed for
        // these.
        registration.addRecipes(mezz.jei.api.constants.RecipeTypes.BREWING, brewing);

        // Arcane anvil display list. It collects tome merges, apprentice drains, fixed item pairs,
        // potion splits and shield rune entries, and then registers them all under
        // ArcaneAnvilCategory.TYPE in one call.
        List<ArcaneAnvilJeiRecipe> recipes = new ArrayList<>();
        // A single tooltip component is built once and shared by every tome-combine entry in the
        // loop below.
        Component tomeTooltip = Component.m_237115_("jei.goldswands.arcane_anvil.tome_combine")
                .m_130940_(ChatFormatting.GRAY);
        // Every item in ArcaneAnvilCombining.COMBINABLE_TOMES gets a combine entry. An empty
        // collection simply yields none.
        for (Item tomeItem : ArcaneAnvilCombining.COMBINABLE_TOMES) {
            recipes.add(ArcaneAnvilJeiRecipe.tomeCombine(tomeItem, 1, tomeTooltip));
        }
        Component eruptTooltip = Component.m_237115_("jei.goldswands.arcane_anvil.apprentice_drain")
                .m_130940_(ChatFormatting.GRAY);
        // Second pass over the same tomes. A tome for which ForeignSpellRegistry.keysForTomeItem
        // returns an empty collection is skipped, so only tomes with foreign keys get an
        // apprentice-drain entry paired with APPRENTICE_TOME.
        for (Item tomeItem : ArcaneAnvilCombining.COMBINABLE_TOMES) {
            if (ForeignSpellRegistry.keysForTomeItem(tomeItem).isEmpty()) {
                continue;
            }
            recipes.add(ArcaneAnvilJeiRecipe.apprenticeDrain(tomeItem,
                    ModItems.APPRENTICE_TOME.get(), 1, eruptTooltip));
        }
        recipes.add(ArcaneAnvilJeiRecipe.fixed(ModItems.CHISEL.get(), ModItems.MANAITE.get(), ModItems.RUNE_CHISEL.get(), 5));
        recipes.add(ArcaneAnvilJeiRecipe.fixed(ModItems.GOLD_STICK.get(), ModItems.BOAR_TUSK.get(), ModItems.HOGLIN_STAMPEDE_WAND.get(), 5));
        recipes.add(ArcaneAnvilJeiRecipe.fixed(ModItems.TRAINING_WAND.get(), ModItems.WATER_RUNE.get(), ModItems.BUBBLE_WAND.get(), 5));
        recipes.add(ArcaneAnvilJeiRecipe.fixed(ModItems.REFINED_MANAITE_INGOT.get(), Items.f_42754_, ModItems.ALLAY_BEACON_WAND.get(), 5));
        recipes.add(new ArcaneAnvilJeiRecipe(new ItemStack(Items.f_42583_), new ItemStack(Items.f_42401_), new ItemStack(Items.f_42454_, 2), 1, null));
        recipes.add(ArcaneAnvilJeiRecipe.fixed(Items.f_42740_, ModItems.SCULK_CORRUPTED_MANA_SHARD.get(), ModItems.MANA_INGRAINED_SHIELD.get(), 45));
        recipes.add(ArcaneAnvilJeiRecipe.fixed(ModItems.MANAITE.get(), ModItems.MANA_POTION.get(), ModItems.REFINED_MANAITE_INGOT.get(), 10));
        recipes.add(new ArcaneAnvilJeiRecipe(new ItemStack(ModItems.WILDFIRE_ROD.get()), new ItemStack(Items.f_42593_), new ItemStack(ModItems.FIRESTEEL_INGOT.get(), 2), 5, null));
        recipes.add(ArcaneAnvilJeiRecipe.fixed(ModItems.IMPERFECT_CURSED_STEEL_INGOT.get(), ModItems.MANA_POTION_III.get(), ModItems.CURSED_STEEL_INGOT.get(), 45));
        // Splitting entries: each stronger mana potion plus Items.f_42590_ gives two of whatever
        // ArcaneAnvilCombining.manaPotionTierBelow returns for it. For example, MANA_POTION_IV
        // yields a stack of 2 of manaPotionTierBelow(MANA_POTION_IV). These pass 0 as the number.
        for (Item stronger : java.util.List.of(ModItems.MANA_POTION_II.get(),
                ModItems.MANA_POTION_III.get(), ModItems.MANA_POTION_IV.get())) {
            recipes.add(new ArcaneAnvilJeiRecipe(
                    new ItemStack(stronger), new ItemStack(Items.f_42590_),
                    new ItemStack(ArcaneAnvilCombining.manaPotionTierBelow(stronger), 2), 0, null));
        }
        // One entry per rune source in SHIELD_RUNE_SOURCES: a plain shield plus the map's key
        // item. The map's string value is written under GoldswandsAppliedRune on a fresh output
        // stack.
        for (java.util.Map.Entry<Item, String> shield : ArcaneAnvilCombining.SHIELD_RUNE_SOURCES.entrySet()) {
            // A new output stack is built on every pass, so each entry's string stays on its own
            // stack and does not carry into the next recipe.
            net.minecraft.world.item.ItemStack output = new net.minecraft.world.item.ItemStack(
                    ModItems.MANA_INGRAINED_SHIELD.get());
            output.m_41784_().m_128359_("GoldswandsAppliedRune", shield.getValue());
            recipes.add(new ArcaneAnvilJeiRecipe(
                    new ItemStack(ModItems.MANA_INGRAINED_SHIELD.get()),
                    new ItemStack(shield.getKey()), output, 5, null));
        }

        // Rune removal display: a shield carrying "earth" under GoldswandsAppliedRune, plus
        // RUNE_CHISEL, gives a fresh MANA_INGRAINED_SHIELD stack that has no such entry written.
        ItemStack runedShield = new ItemStack(ModItems.MANA_INGRAINED_SHIELD.get());
        runedShield.m_41784_().m_128359_("GoldswandsAppliedRune", "earth");
        recipes.add(new ArcaneAnvilJeiRecipe(runedShield, new ItemStack(ModItems.RUNE_CHISEL.get()), new ItemStack(ModItems.MANA_INGRAINED_SHIELD.get()), 15, null));
        registration.addRecipes(ArcaneAnvilCategory.TYPE, recipes);
        // The remaining categories are filled by their own builders. The altar and shimmer lists
        // both use HellishAlterJeiRecipe as their element type.
        registration.addRecipes(HellishAlterCategory.TYPE, buildHellishAlterRecipes());
        registration.addRecipes(ShimmerCategory.TYPE, buildShimmerRecipes());
        registration.addRecipes(TomeLearningCategory.TYPE, buildTomeLearningRecipes());

        // Runs after every category list has been added, so that all of this plugin's recipe
        // registration happens within this one JEI call.
        JeiAcquisitionInfo.register(registration);
    }

    /** Learning recipe per tome -> each spell page it can learn. */
    private List<TomeLearningJeiRecipe> buildTomeLearningRecipes() {
        // Passes run in a fixed order and all append to one list, so JEI shows the entries grouped
        // by pass: page classes first, then fixed key sets, then predicates, then blank pages.
        List<TomeLearningJeiRecipe> recipes = new ArrayList<>();
        // Each of these tomes is paired with every registered item that is an instance of the
        // given page class, whatever its registry name.
        addByPageClass(recipes, ModItems.EARTH_TOME.get(), EarthSpellPageItem.class);
        addByPageClass(recipes, ModItems.WATER_TOME.get(), WaterSpellPageItem.class);
        addByPageClass(recipes, ModItems.LIGHTNING_TOME.get(), LightningSpellPageItem.class);
        addByPageClass(recipes, ModItems.FIRE_TOME.get(), FireSpellPageItem.class);
        addByPageClass(recipes, ModItems.SOUL_TOME.get(), SoulSpellPageItem.class);
        addByPageClass(recipes, ModItems.SCULK_TOME.get(), SculkSpellPageItem.class);
        addByPageClass(recipes, ModItems.PILLAGER_TOME.get(), PillagerSpellPageItem.class);
        addByPageClass(recipes, ModItems.TOME_OF_FALSE_REALMS.get(), FalseRealmSpellPageItem.class);
        // The learnable pages are everything in the tome's eligible pool.
        addByKeys(recipes, ModItems.APPRENTICE_TOME.get(), ApprenticeTomeItem.ELIGIBLE_KEYS);
        // NOVICE_TOME reuses the apprentice tome's eligible key set, so both tomes list the same
        // pages.
        addByKeys(recipes, ModItems.NOVICE_TOME.get(), ApprenticeTomeItem.ELIGIBLE_KEYS);
        addByKeys(recipes, ModItems.GAMBLER_TOME.get(), GamblerTomeItem.ELIGIBLE_KEYS);
        // Elemental tomes: the foreign pages they can still learn.
        java.util.Set<String> acidForeign = new java.util.LinkedHashSet<>(ForeignSpellRegistry.ALL_KEYS);
        acidForeign.addAll(ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET);
        acidForeign.add("goldswands:sonic_boom");
        addByKeys(recipes, ModItems.ACID_TOME.get(), acidForeign);
        // Sculk starts from every foreign key except the SCULK element's own, adds the boss keys,
        // and does not add sonic_boom.
        java.util.Set<String> sculkForeign = new java.util.LinkedHashSet<>(
                ForeignSpellRegistry.allExcept(ForeignSpellRegistry.Element.SCULK));
        sculkForeign.addAll(ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET);
        addByKeys(recipes, ModItems.SCULK_TOME.get(), sculkForeign);
        // PILLAGER learns the generic spells, the boss pages, and Sonic Boom.
        java.util.Set<String> pillagerForeign = new java.util.LinkedHashSet<>(ForeignSpellRegistry.ALL_KEYS);
        pillagerForeign.addAll(ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET);
        pillagerForeign.add("goldswands:sonic_boom");
        addByKeys(recipes, ModItems.PILLAGER_TOME.get(), pillagerForeign);
        // Tomes that check each page key for eligibility.
        addByPredicate(recipes, ModItems.HERMIT_TOME.get(), HermitTomeItem::isEligibleKey);
        addByPredicate(recipes, ModItems.CLERIC_TOME.get(), ClericTomeItem::isEligibleKey);
        addByPredicate(recipes, ModItems.CONQUEROR_TOME.get(), ConquerorTomeItem::isEligibleKey);
        addByPredicate(recipes, ModItems.VOID_TOME.get(), VoidTomeItem::isEligibleKey);
        addByPredicate(recipes, ModItems.DRACOSIAN_TOME.get(), DracosianTomeItem::isEligibleKey);
        // This predicate admits a key only when TomeOfFalseRealmsItem accepts it and isNativeKey
        // rejects it.
        addByPredicate(recipes, ModItems.TOME_OF_FALSE_REALMS.get(),
                k -> TomeOfFalseRealmsItem.isEligibleKey(k) && !TomeOfFalseRealmsItem.isNativeKey(k));
        // Each elemental tome's eligible foreign pages.
        for (Item tome : java.util.List.of(ModItems.EARTH_TOME.get(), ModItems.WATER_TOME.get(),
                ModItems.LIGHTNING_TOME.get(), ModItems.FIRE_TOME.get(), ModItems.SOUL_TOME.get())) {
            // The tome's own element is looked up once per tome. The lambda then captures it and
            // tests each page key against that element through ElementalForeignSpells.isForeign.
            ForeignSpellRegistry.Element own = ElementalForeignSpells.elementOfTome(tome);
            addByPredicate(recipes, tome, key -> ElementalForeignSpells.isEligibleKey(key)
                    && ElementalForeignSpells.isForeign(own, key));
        }
        // Every tome item: the blank-page learning recipe.
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            if (BlankPageLearningRecipe.isTome(item)) {
                recipes.add(TomeLearningJeiRecipe.of(item, Items.f_42516_));
            }
        }
        return recipes;
    }

    /**
     * Linear scan of the whole item registry for every call. Matching goes by runtime class, so
     * subclasses of pageClass also count.
     */
    private void addByPageClass(List<TomeLearningJeiRecipe> recipes, Item tome, Class<?> pageClass) {
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            if (pageClass.isInstance(item)) {
                recipes.add(TomeLearningJeiRecipe.of(tome, item));
            }
        }
    }

    /**
     * Only SpellPageItem instances are tested. The predicate receives the registry id as a
     * "namespace:path" string, so it must expect keys in that full form.
     */
    private void addByPredicate(List<TomeLearningJeiRecipe> recipes, Item tome,
                                java.util.function.Predicate<String> eligible) {
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            if (!(item instanceof SpellPageItem)) {
                continue;
            }
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            // Items without a registry id are skipped before the predicate runs, so predicates
            // never see a null key.
            if (id != null && eligible.test(id.toString())) {
                recipes.add(TomeLearningJeiRecipe.of(tome, item));
            }
        }
    }

    /**
     * Resolves each string key through the item registry in the set's iteration order. A key that
     * yields null is skipped, so the set may name pages that are not registered.
     */
    private void addByKeys(List<TomeLearningJeiRecipe> recipes, Item tome, java.util.Set<String> keys) {
        for (String key : keys) {
            Item page = ForgeRegistries.ITEMS.getValue(new ResourceLocation(key));
            if (page != null) {
                recipes.add(TomeLearningJeiRecipe.of(tome, page));
            }
        }
    }

    /**
     * Builds the altar display list in sections: single-item conversions, wand recycling, spell
     * page swaps, enchantment entries and multi-ingredient rituals. Each section builds one grey
     * tooltip and shares it across its entries.
     */
    private List<HellishAlterJeiRecipe> buildHellishAlterRecipes() {
        List<HellishAlterJeiRecipe> recipes = new ArrayList<>();
        recipes.add(HellishAlterJeiRecipe.of(Items.f_41999_, Items.f_42754_));
        recipes.add(HellishAlterJeiRecipe.of(ModItems.DRACOSITE.get(), ModItems.DESTRUCTION_ENERGY.get()));
        Component dragonBeefTooltip = Component.m_237115_("jei.goldswands.hellish_alter.dragon_beef")
                .m_130940_(ChatFormatting.GRAY);
        recipes.add(HellishAlterJeiRecipe.of(ModItems.FOSSILIZED_DRAGON_BEEF.get(),
                ModItems.BOTTLE_OF_FOSSIL_FEUL.get(), dragonBeefTooltip));
        recipes.add(HellishAlterJeiRecipe.of(ModItems.CHARRED_DRAGON_BEEF.get(),
                ModItems.BOTTLE_OF_FOSSIL_FEUL.get(), dragonBeefTooltip));
        recipes.add(HellishAlterJeiRecipe.of(ModItems.MANA_INFESTED_APPLE.get(), Items.f_42437_));
        Component wandReturnTooltip = Component.m_237115_("jei.goldswands.hellish_alter.wand_recycle")
                .m_130940_(ChatFormatting.GRAY);
        // Scans every registered item. HellishAlter.isWand takes a stack, so a throwaway one-item
        // stack is made for each candidate.
        for (Item input : ForgeRegistries.ITEMS) {
            if (HellishAlter.isWand(new ItemStack(input))) {
                // Each wand gets two separate entries, one per possible output, and both share the
                // same tooltip.
                recipes.add(HellishAlterJeiRecipe.of(input, ModItems.REFINED_MANAITE_INGOT.get(), wandReturnTooltip));
                recipes.add(HellishAlterJeiRecipe.of(input, ModItems.MANAITE.get(), wandReturnTooltip));
            }
        }
        Component sculkShardTooltip = Component.m_237115_("jei.goldswands.hellish_alter.sculk_shard")
                .m_130940_(ChatFormatting.GRAY);
        recipes.add(HellishAlterJeiRecipe.of(ModItems.SCULK_CORRUPTED_MANA_SHARD.get(), Items.f_220224_, sculkShardTooltip));
        recipes.add(HellishAlterJeiRecipe.of(ModItems.SCULK_CORRUPTED_MANA_SHARD.get(), ModItems.MANAITE.get(), sculkShardTooltip));
        Component earthPageTooltip = Component.m_237115_("jei.goldswands.hellish_alter.earth_spell_page")
                .m_130940_(ChatFormatting.GRAY);
        // Page swap sections: one fixed source page paired with every item that a supplier list
        // yields. Suppliers are resolved here, so the target items must already be registered.
        for (java.util.function.Supplier<Item> fireSpell : HellishAlter.FIRE_SPELLS) {
            recipes.add(HellishAlterJeiRecipe.of(ModItems.EARTH_WALL.get(), fireSpell.get(), earthPageTooltip));
        }
        Component waterPageTooltip = Component.m_237115_("jei.goldswands.hellish_alter.water_spell_page")
                .m_130940_(ChatFormatting.GRAY);
        for (java.util.function.Supplier<Item> lightningSpell : AddLightningSpellModifier.LIGHTNING_SPELLS) {
            recipes.add(HellishAlterJeiRecipe.of(ModItems.ICICLE_SHOT.get(), lightningSpell.get(), waterPageTooltip));
        }
        Component firePageTooltip = Component.m_237115_("jei.goldswands.hellish_alter.fire_spell_page")
                .m_130940_(ChatFormatting.GRAY);
        for (java.util.function.Supplier<Item> soulSpell : AddSoulSpellModifier.SOUL_SPELLS) {
            recipes.add(HellishAlterJeiRecipe.of(ModItems.FIRE_BOLT.get(), soulSpell.get(), firePageTooltip));
        }
        Component lightningPageTooltip = Component.m_237115_("jei.goldswands.hellish_alter.lightning_spell_page")
                .m_130940_(ChatFormatting.GRAY);
        for (java.util.function.Supplier<Item> waterSpell : AddWaterSpellModifier.WATER_SPELLS) {
            recipes.add(HellishAlterJeiRecipe.of(ModItems.LIGHTNING_BOLT.get(), waterSpell.get(), lightningPageTooltip));
        }
        Component soulPageTooltip = Component.m_237115_("jei.goldswands.hellish_alter.soul_spell_page")
                .m_130940_(ChatFormatting.GRAY);
        for (java.util.function.Supplier<Item> earthSpell : AddEarthSpellModifier.EARTH_SPELLS) {
            recipes.add(HellishAlterJeiRecipe.of(ModItems.SOUL_BURN.get(), earthSpell.get(), soulPageTooltip));
        }
        Component sculkPageTooltip = Component.m_237115_("jei.goldswands.hellish_alter.sculk_spell_page")
                .m_130940_(ChatFormatting.GRAY);
        // SOUL_SPELLS feeds three sections, for the fire, sculk and pillager pages, so a change to
        // that list alters all three sets of entries.
        for (java.util.function.Supplier<Item> soulSpell : AddSoulSpellModifier.SOUL_SPELLS) {
            recipes.add(HellishAlterJeiRecipe.of(ModItems.SHRIEK.get(), soulSpell.get(), sculkPageTooltip));
        }
        Component pillagerPageTooltip = Component.m_237115_("jei.goldswands.hellish_alter.pillager_spell_page")
                .m_130940_(ChatFormatting.GRAY);
        for (java.util.function.Supplier<Item> soulSpell : AddSoulSpellModifier.SOUL_SPELLS) {
            recipes.add(HellishAlterJeiRecipe.of(ModItems.PILLAGE_SHOT.get(), soulSpell.get(), pillagerPageTooltip));
        }
        Component barbarianPageTooltip = Component.m_237115_("jei.goldswands.hellish_alter.barbarian_spell_page")
                .m_130940_(ChatFormatting.GRAY);
        for (java.util.function.Supplier<Item> pillagerSpell : AddPillagerSpellModifier.PILLAGER_SPELLS) {
            recipes.add(HellishAlterJeiRecipe.of(ModItems.CONCUSSION.get(), pillagerSpell.get(), barbarianPageTooltip));
        }
        Component hermitPageTooltip = Component.m_237115_("jei.goldswands.hellish_alter.hermit_spell_page")
                .m_130940_(ChatFormatting.GRAY);
        for (java.util.function.Supplier<Item> lightningSpell : AddLightningSpellModifier.LIGHTNING_SPELLS) {
            recipes.add(HellishAlterJeiRecipe.of(ModItems.HERMIT_SPELL_PAGE.get(), lightningSpell.get(), hermitPageTooltip));
        }
        Component acidPageTooltip = Component.m_237115_("jei.goldswands.hellish_alter.acid_spell_page")
                .m_130940_(ChatFormatting.GRAY);
        for (java.util.function.Supplier<Item> waterSpell : AddWaterSpellModifier.WATER_SPELLS) {
            recipes.add(HellishAlterJeiRecipe.of(ModItems.SPITBALL.get(), waterSpell.get(), acidPageTooltip));
        }
        Component gamblerPageTooltip = Component.m_237115_("jei.goldswands.hellish_alter.gambler_spell_page")
                .m_130940_(ChatFormatting.GRAY);
        // The gambler page is paired with every page from HellishAlter.allNonFalseRealmPages,
        // which is likely the largest single section.
        for (java.util.function.Supplier<Item> anySpell : HellishAlter.allNonFalseRealmPages()) {
            recipes.add(HellishAlterJeiRecipe.of(ModItems.GAMBLERS_FALLACY.get(), anySpell.get(), gamblerPageTooltip));
        }

        // Enchantment recipes.
        Component fireAspectTooltip = Component.m_237115_("jei.goldswands.hellish_alter.fire_aspect")
                .m_130940_(ChatFormatting.GRAY);
        // The input and output are separate stacks of the same item. Only the output receives the
        // one-entry enchantment map (value 2) through EnchantmentHelper, so JEI shows them as
        // different.
        ItemStack fireSword = new ItemStack(Items.f_42383_);
        net.minecraft.world.item.enchantment.EnchantmentHelper.m_44865_(
                java.util.Map.of(net.minecraft.world.item.enchantment.Enchantments.f_44981_, 2), fireSword);
        recipes.add(HellishAlterJeiRecipe.of(new ItemStack(Items.f_42383_), fireSword, fireAspectTooltip));

        Component flameTooltip = Component.m_237115_("jei.goldswands.hellish_alter.flame")
                .m_130940_(ChatFormatting.GRAY);
        // Same pattern as the sword, with a value of 1 in the map.
        ItemStack flameBow = new ItemStack(Items.f_42411_);
        net.minecraft.world.item.enchantment.EnchantmentHelper.m_44865_(
                java.util.Map.of(net.minecraft.world.item.enchantment.Enchantments.f_44990_, 1), flameBow);
        recipes.add(HellishAlterJeiRecipe.of(new ItemStack(Items.f_42411_), flameBow, flameTooltip));

        Component hellforgedWarbladeTooltip = Component.m_237115_("jei.goldswands.hellish_alter.hellforged_warblade")
                .m_130940_(ChatFormatting.GRAY);
        // Ritual ingredients are a map from item supplier to count. Each entry becomes one stack
        // of that size, in the map's own iteration order.
        List<ItemStack> warbladeInputs = new ArrayList<>();
        HellishAlter.HELLFORGED_INGREDIENTS.forEach((item, count) ->
                warbladeInputs.add(new ItemStack(item.get(), count)));
        recipes.add(HellishAlterJeiRecipe.multi(
                warbladeInputs, ModItems.HELLFORGED_WARBLADE.get(), hellforgedWarbladeTooltip));

        // Armor rituals reuse the warblade tooltip rather than one of their own.
        for (HellishAlter.AlterRitual ritual : HellishAlter.HELLFORGED_ARMOR_RITUALS) {
            List<ItemStack> gearInputs = new ArrayList<>();
            // The same map-to-stacks conversion repeats for each ritual table below, and each
            // ritual gives one multi-input entry whose output is the ritual's single item.
            ritual.ingredients().forEach((item, count) -> gearInputs.add(new ItemStack(item.get(), count)));
            recipes.add(HellishAlterJeiRecipe.multi(gearInputs, ritual.output().get(), hellforgedWarbladeTooltip));
        }

        Component dragonArmorTooltip = Component.m_237115_("jei.goldswands.hellish_alter.dragon_armor")
                .m_130940_(ChatFormatting.GRAY);
        for (HellishAlter.AlterRitual ritual : HellishAlter.DRAGON_ARMOR_RITUALS) {
            List<ItemStack> armorInputs = new ArrayList<>();
            ritual.ingredients().forEach((item, count) -> armorInputs.add(new ItemStack(item.get(), count)));
            recipes.add(HellishAlterJeiRecipe.multi(armorInputs, ritual.output().get(), dragonArmorTooltip));
        }

        Component cursedSteelArmorTooltip = Component.m_237115_("jei.goldswands.hellish_alter.cursed_steel_armor")
                .m_130940_(ChatFormatting.GRAY);
        for (HellishAlter.AlterRitual ritual : HellishAlter.CURSED_STEEL_ARMOR_RITUALS) {
            List<ItemStack> armorInputs = new ArrayList<>();
            ritual.ingredients().forEach((item, count) -> armorInputs.add(new ItemStack(item.get(), count)));
            recipes.add(HellishAlterJeiRecipe.multi(armorInputs, ritual.output().get(), cursedSteelArmorTooltip));
        }

        Component cursedSteelToolTooltip = Component.m_237115_("jei.goldswands.hellish_alter.cursed_steel_tool")
                .m_130940_(ChatFormatting.GRAY);
        for (HellishAlter.AlterRitual ritual : HellishAlter.CURSED_STEEL_TOOL_RITUALS) {
            List<ItemStack> toolInputs = new ArrayList<>();
            ritual.ingredients().forEach((item, count) -> toolInputs.add(new ItemStack(item.get(), count)));
            recipes.add(HellishAlterJeiRecipe.multi(toolInputs, ritual.output().get(), cursedSteelToolTooltip));
        }

        Component cursedSteelTooltip = Component.m_237115_("jei.goldswands.hellish_alter.cursed_steel")
                .m_130940_(ChatFormatting.GRAY);
        for (HellishAlter.AlterRitual ritual : HellishAlter.CURSED_STEEL_RITUALS) {
            List<ItemStack> inputs = new ArrayList<>();
            ritual.ingredients().forEach((item, count) -> inputs.add(new ItemStack(item.get(), count)));
            recipes.add(HellishAlterJeiRecipe.multi(inputs, ritual.output().get(), cursedSteelTooltip));
        }

        // Dragon Snout.
        Component snoutTooltip = Component.m_237115_("jei.goldswands.hellish_alter.dragon_snout")
                .m_130940_(ChatFormatting.GRAY);
        for (HellishAlter.AlterRitual ritual : HellishAlter.DRAGON_SNOUT_RITUALS) {
            List<ItemStack> snoutInputs = new ArrayList<>();
            ritual.ingredients().forEach((item, count) -> snoutInputs.add(new ItemStack(item.get(), count)));
            recipes.add(HellishAlterJeiRecipe.multi(snoutInputs, ritual.output().get(), snoutTooltip));
        }

        // Rod of the Void.
        Component voidRodTooltip = Component.m_237115_("jei.goldswands.hellish_alter.void_rod")
                .m_130940_(ChatFormatting.GRAY);
        for (HellishAlter.AlterRitual ritual : HellishAlter.VOID_ROD_RITUALS) {
            List<ItemStack> rodInputs = new ArrayList<>();
            ritual.ingredients().forEach((item, count) -> rodInputs.add(new ItemStack(item.get(), count)));
            recipes.add(HellishAlterJeiRecipe.multi(rodInputs, ritual.output().get(), voidRodTooltip));
        }

        Component hellforgedWandTooltip = Component.m_237115_("jei.goldswands.hellish_alter.hellforged_wand")
                .m_130940_(ChatFormatting.GRAY);
        for (HellishAlter.AlterRitual ritual : HellishAlter.HELLFORGED_WAND_RITUALS) {
            List<ItemStack> wandInputs = new ArrayList<>();
            ritual.ingredients().forEach((item, count) -> wandInputs.add(new ItemStack(item.get(), count)));
            recipes.add(HellishAlterJeiRecipe.multi(wandInputs, ritual.output().get(), hellforgedWandTooltip));
        }

        Component amethystTooltip = Component.m_237115_("jei.goldswands.hellish_alter.amethyst")
                .m_130940_(ChatFormatting.GRAY);
        // The amethyst rituals are the only tables here that set an output size. The output stack
        // uses ritual.outputCount(), while the other sections pass only the item.
        for (HellishAlter.AlterRitual ritual : HellishAlter.AMETHYST_RITUALS) {
            List<ItemStack> amethystInputs = new ArrayList<>();
            ritual.ingredients().forEach((item, count) -> amethystInputs.add(new ItemStack(item.get(), count)));
            recipes.add(HellishAlterJeiRecipe.multi(
                    amethystInputs,
                    new ItemStack(ritual.output().get(), ritual.outputCount()),
                    amethystTooltip));
        }
        return recipes;
    }

    /**
     * Static because it reads no instance state. Shimmer entries reuse HellishAlterJeiRecipe and
     * the AlterRitual record, so they get the same one-input and multi-input shapes as the altar,
     * filed under ShimmerCategory.TYPE.
     */
    private static List<HellishAlterJeiRecipe> buildShimmerRecipes() {
        List<HellishAlterJeiRecipe> recipes = new ArrayList<>();
        Component shimmerTooltip = Component.m_237115_("jei.goldswands.shimmer.refine")
                .m_130940_(ChatFormatting.GRAY);
        // The raw ore and its block form each get a one-to-one refine entry that shares a single
        // tooltip.
        recipes.add(HellishAlterJeiRecipe.of(ModItems.RAW_VOIDITE.get(), ModItems.VOIDITE_INGOT.get(), shimmerTooltip));
        recipes.add(HellishAlterJeiRecipe.of(ModBlocks.RAW_VOIDITE_BLOCK_ITEM.get(), ModBlocks.VOIDITE_BLOCK_ITEM.get(), shimmerTooltip));

        Component voiditeArmorTooltip = Component.m_237115_("jei.goldswands.shimmer.voidite_armor")
                .m_130940_(ChatFormatting.GRAY);
        // The ritual tables come from ShimmerEvents but use the HellishAlter.AlterRitual type, so
        // the conversion from ingredient map to stacks matches the altar builder's.
        for (HellishAlter.AlterRitual ritual : ShimmerEvents.VOIDITE_ARMOR_RITUALS) {
            List<ItemStack> inputs = new ArrayList<>();
            ritual.ingredients().forEach((item, count) -> inputs.add(new ItemStack(item.get(), count)));
            recipes.add(HellishAlterJeiRecipe.multi(inputs, ritual.output().get(), voiditeArmorTooltip));
        }

        Component voidGreatswordTooltip = Component.m_237115_("jei.goldswands.shimmer.void_greatsword")
                .m_130940_(ChatFormatting.GRAY);
        for (HellishAlter.AlterRitual ritual : ShimmerEvents.VOID_GREATSWORD_RITUALS) {
            List<ItemStack> inputs = new ArrayList<>();
            ritual.ingredients().forEach((item, count) -> inputs.add(new ItemStack(item.get(), count)));
            recipes.add(HellishAlterJeiRecipe.multi(inputs, ritual.output().get(), voidGreatswordTooltip));
        }
        return recipes;
    }

    /**
     * Links each category to the item that opens it in JEI. The shimmer bucket and Items.f_41960_
     * are passed as stacks, while the anvil and altar block items are passed as items.
     */
    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(new ItemStack(ModItems.SHIMMER_BUCKET.get()), ShimmerCategory.TYPE);
        registration.addRecipeCatalyst(ModBlocks.ARCANE_ANVIL_ITEM.get(), ArcaneAnvilCategory.TYPE);
        registration.addRecipeCatalyst(ModBlocks.HELLISHALTER_ITEM.get(), HellishAlterCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(Items.f_41960_), TomeLearningCategory.TYPE);
    }
}
