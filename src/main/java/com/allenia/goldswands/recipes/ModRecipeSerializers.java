/*
 * Registers the mod's recipe serializers under the "goldswands" namespace through one Forge
 * DeferredRegister. Each static field reserves a name and a supplier, but the suppliers only run
 * after register(eventBus) has bound the register to the mod bus and Forge fires its registry
 * event, so register must be called while the mod is being constructed. Recipe classes return
 * these entries from their m_7707_ overrides via get(), which only works once registration has
 * happened. Most entries wrap a recipe constructor in SimpleCraftingRecipeSerializer, so their
 * JSON files carry just a type and a category. SHAPED_NO_REMAINDER and TOME_UPGRADE bring their
 * own Serializer classes.
 */
package com.allenia.goldswands.recipes;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registry for all custom recipe serializers used in the mod.
 */
public class ModRecipeSerializers {
    /**
     * Every name registered here becomes an id of the form goldswands:<name>, which recipe JSON
     * files use as their "type". Forge rejects a second registration of the same name on one
     * register, so each string below must stay unique.
     */
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "goldswands");

    // === REGISTERED RECIPE SERIALIZERS ===

    public static final RegistryObject<RecipeSerializer<NoRemainderShapedRecipe>> SHAPED_NO_REMAINDER =
            RECIPE_SERIALIZERS.register("shaped_no_remainder", NoRemainderShapedRecipe.Serializer::new);

    /**
     * Like NoRemainderShapedRecipe, TomeUpgradeRecipe uses its own nested Serializer instead of
     * the generic wrapper, so its JSON format is whatever that class reads.
     */
    public static final RegistryObject<RecipeSerializer<TomeUpgradeRecipe>> TOME_UPGRADE =
            RECIPE_SERIALIZERS.register("tome_upgrade", TomeUpgradeRecipe.Serializer::new);

    /**
     * From here on each entry passes a (ResourceLocation, CraftingBookCategory) constructor
     * reference. SimpleCraftingRecipeSerializer calls it with the recipe id and the category read
     * from JSON, and the recipe's own matches and assemble decide everything else.
     */
    public static final RegistryObject<RecipeSerializer<EarthTomeLearningRecipe>> EARTH_TOME_LEARNING =
            RECIPE_SERIALIZERS.register("earth_tome_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(EarthTomeLearningRecipe::new));

    public static final RegistryObject<RecipeSerializer<WaterTomeLearningRecipe>> WATER_TOME_LEARNING =
            RECIPE_SERIALIZERS.register("water_tome_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(WaterTomeLearningRecipe::new));

    public static final RegistryObject<RecipeSerializer<LightningTomeLearningRecipe>> LIGHTNING_TOME_LEARNING =
            RECIPE_SERIALIZERS.register("lightning_tome_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(LightningTomeLearningRecipe::new));

    public static final RegistryObject<RecipeSerializer<BlankPageLearningRecipe>> BLANK_PAGE_LEARNING =
            RECIPE_SERIALIZERS.register("blank_page_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(BlankPageLearningRecipe::new));

    public static final RegistryObject<RecipeSerializer<FalseRealmTomeLearningRecipe>> FALSE_REALM_TOME_LEARNING =
            RECIPE_SERIALIZERS.register("false_realm_tome_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(FalseRealmTomeLearningRecipe::new));

    public static final RegistryObject<RecipeSerializer<FireTomeLearningRecipe>> FIRE_TOME_LEARNING =
            RECIPE_SERIALIZERS.register("fire_tome_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(FireTomeLearningRecipe::new));

    public static final RegistryObject<RecipeSerializer<ApprenticeTomeLearningRecipe>> APPRENTICE_TOME_LEARNING =
            RECIPE_SERIALIZERS.register("apprentice_tome_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(ApprenticeTomeLearningRecipe::new));

    public static final RegistryObject<RecipeSerializer<ConquerorTomeLearningRecipe>> CONQUEROR_TOME_LEARNING =
            RECIPE_SERIALIZERS.register("conqueror_tome_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(ConquerorTomeLearningRecipe::new));

    public static final RegistryObject<RecipeSerializer<DracosianTomeLearningRecipe>> DRACOSIAN_TOME_LEARNING =
            RECIPE_SERIALIZERS.register("dracosian_tome_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(DracosianTomeLearningRecipe::new));

    public static final RegistryObject<RecipeSerializer<VoidTomeLearningRecipe>> VOID_TOME_LEARNING =
            RECIPE_SERIALIZERS.register("void_tome_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(VoidTomeLearningRecipe::new));

    public static final RegistryObject<RecipeSerializer<ClericTomeLearningRecipe>> CLERIC_TOME_LEARNING =
            RECIPE_SERIALIZERS.register("cleric_tome_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(ClericTomeLearningRecipe::new));

    public static final RegistryObject<RecipeSerializer<HermitTomeLearningRecipe>> HERMIT_TOME_LEARNING =
            RECIPE_SERIALIZERS.register("hermit_tome_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(HermitTomeLearningRecipe::new));

    public static final RegistryObject<RecipeSerializer<GamblerTomeLearningRecipe>> GAMBLER_TOME_LEARNING =
            RECIPE_SERIALIZERS.register("gambler_tome_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(GamblerTomeLearningRecipe::new));

    /**
     * This entry is named for crafting rather than learning, but it uses the same wrapper.
     * GamblerTomeCraftingRecipe must therefore also offer a (ResourceLocation,
     * CraftingBookCategory) constructor for the ::new reference to compile.
     */
    public static final RegistryObject<RecipeSerializer<GamblerTomeCraftingRecipe>> GAMBLER_TOME_CRAFTING =
            RECIPE_SERIALIZERS.register("gambler_tome_crafting",
                    () -> new SimpleCraftingRecipeSerializer<>(GamblerTomeCraftingRecipe::new));

    public static final RegistryObject<RecipeSerializer<SoulTomeLearningRecipe>> SOUL_TOME_LEARNING =
            RECIPE_SERIALIZERS.register("soul_tome_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(SoulTomeLearningRecipe::new));

    /**
     * Sculk Tomes have two learning serializers: this one and SCULK_FOREIGN_SPELL_LEARNING. The
     * recipe behind the second accepts only keys from ForeignSpellRegistry.allExcept(SCULK) plus
     * the researcher boss keys.
     */
    public static final RegistryObject<RecipeSerializer<SculkTomeLearningRecipe>> SCULK_TOME_LEARNING =
            RECIPE_SERIALIZERS.register("sculk_tome_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(SculkTomeLearningRecipe::new));

    // Foreign spell pages taught to a Sculk Tome.
    public static final RegistryObject<RecipeSerializer<SculkForeignSpellLearningRecipe>> SCULK_FOREIGN_SPELL_LEARNING =
            RECIPE_SERIALIZERS.register("sculk_foreign_spell_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(SculkForeignSpellLearningRecipe::new));

    public static final RegistryObject<RecipeSerializer<ElementalForeignSpellLearningRecipe>> ELEMENTAL_FOREIGN_SPELL_LEARNING =
            RECIPE_SERIALIZERS.register("elemental_foreign_spell_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(ElementalForeignSpellLearningRecipe::new));

    // Pillager spell pages taught to a Pillager Tome.
    public static final RegistryObject<RecipeSerializer<PillagerTomeLearningRecipe>> PILLAGER_TOME_LEARNING =
            RECIPE_SERIALIZERS.register("pillager_tome_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(PillagerTomeLearningRecipe::new));

    // Foreign spell pages taught to a Pillager Tome.
    public static final RegistryObject<RecipeSerializer<PillagerForeignSpellLearningRecipe>> PILLAGER_FOREIGN_SPELL_LEARNING =
            RECIPE_SERIALIZERS.register("pillager_foreign_spell_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(PillagerForeignSpellLearningRecipe::new));

    /**
     * New serializers go in as further static fields like this one. Forge refuses entries added to
     * a DeferredRegister after its registry event has fired.
     */
    public static final RegistryObject<RecipeSerializer<AcidTomeLearningRecipe>> ACID_TOME_LEARNING =
            RECIPE_SERIALIZERS.register("acid_tome_learning",
                    () -> new SimpleCraftingRecipeSerializer<>(AcidTomeLearningRecipe::new));

    /**
     * Register all recipe serializers to the mod event bus.
     */
    public static void register(IEventBus eventBus) {
        // register is a static method of this class, so calling it forces class initialization
        // first. Every field above is therefore already queued on RECIPE_SERIALIZERS before the
        // register is bound to the bus.
        RECIPE_SERIALIZERS.register(eventBus);
    }
}
