package com.allenia.goldswands.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.items.ModItems;
import java.nio.file.Files;
import java.util.List;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.JeiRecords;
import net.minecraft.client.main.LocalGame;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * JEI loads the mod's plugin: its four categories with their catalysts, and recipes that every
 * category can lay out with real stacks; the Rune Chisel anvil recipe shows its mana cost, tome
 * learning lists the Bandage page for the Cleric's Tome, and every info page has its text. The
 * start's jei word shows the categories with their recipe counts and the information pages, one
 * category's catalysts and recipes, and refuses an id that is not valid.
 */
class GoldsWandsJeiPluginTest {

    @Test
    void pluginRegistersCategoriesRecipesAndInfo() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-jei").toFile());
        try {
            assertEquals(1, game.mod.jei().size());
            JeiRecords jei = game.mod.jei().get(0);
            assertEquals(List.of(ArcaneAnvilCategory.TYPE, HellishAlterCategory.TYPE, ShimmerCategory.TYPE, TomeLearningCategory.TYPE),
                    List.copyOf(jei.categories.keySet()));
            assertTrue(ItemStack.m_41728_(new ItemStack(ModBlocks.ARCANE_ANVIL_ITEM.get()), jei.catalysts.get(ArcaneAnvilCategory.TYPE).get(0)));
            assertTrue(ItemStack.m_41728_(new ItemStack(ModItems.SHIMMER_BUCKET.get()), jei.catalysts.get(ShimmerCategory.TYPE).get(0)));

            // Every recipe of every category lays out with stacks in each input and output slot.
            for (var entry : jei.categories.entrySet()) {
                List<Object> recipes = jei.recipes.get(entry.getKey());
                assertFalse(recipes == null || recipes.isEmpty(), entry.getKey().toString());
                for (Object recipe : recipes) {
                    List<JeiRecords.Slot> slots = layout(entry.getValue(), recipe);
                    assertTrue(slots.stream().anyMatch(s -> s.role == RecipeIngredientRole.OUTPUT), recipe.toString());
                    for (JeiRecords.Slot slot : slots) {
                        assertTrue(slot.stacks.stream().anyMatch(s -> !s.m_41619_()), entry.getKey() + " " + recipe);
                    }
                }
            }

            // The anvil's Rune Chisel: chisel + manaite, output tooltip shows the 5 mana cost.
            ArcaneAnvilJeiRecipe chisel = jei.recipes.get(ArcaneAnvilCategory.TYPE).stream().map(ArcaneAnvilJeiRecipe.class::cast)
                    .filter(r -> r.output().m_150930_(ModItems.RUNE_CHISEL.get())).findFirst().orElseThrow();
            JeiRecords.Slot output = layout(jei.categories.get(ArcaneAnvilCategory.TYPE), chisel).get(2);
            TranslatableContents cost = (TranslatableContents) output.tooltip().get(0).m_214077_();
            assertEquals("tooltip.goldswands.mana_cost", cost.m_237508_());
            assertEquals(5, cost.m_237523_()[0]);

            assertTrue(jei.recipes.get(TomeLearningCategory.TYPE).stream().map(TomeLearningJeiRecipe.class::cast)
                    .anyMatch(r -> r.tome().m_150930_(ModItems.CLERIC_TOME.get()) && r.page().m_150930_(ModItems.BANDAGE.get())));
            assertEquals(3, jei.recipes.get(RecipeTypes.BREWING).size());

            // Acquisition pages: each line is a translation the language file has.
            assertFalse(jei.info.isEmpty());
            for (JeiRecords.Info info : jei.info) {
                for (Component line : info.lines()) {
                    String key = ((TranslatableContents) line.m_214077_()).m_237508_();
                    assertTrue(Language.m_128107_().m_6722_(key), key);
                }
            }

            // The overlay word: the categories with their counts and the info pages, then one category's catalysts and recipes.
            String overlay = GameChat.say(game, "jei");
            assertTrue(overlay.contains("[jei] goldswands:shimmer (Shimmer): " + jei.recipes.get(ShimmerCategory.TYPE).size() + " recipes"), overlay);
            assertTrue(overlay.contains("[jei] minecraft:brewing: 3 recipes"), overlay);
            assertTrue(overlay.contains("[jei] " + jei.info.size() + " information pages\n[jei] info goldswands:dracosian_bark: Obtained from: Dracosian Bark"), overlay);
            String shimmer = GameChat.say(game, "jei goldswands:shimmer");
            assertTrue(shimmer.contains("[jei] catalysts: goldswands:shimmer_bucket\n"), shimmer);
            assertTrue(shimmer.contains("[jei] goldswands:raw_voidite -> goldswands:voidite_ingot"), shimmer);
            assertEquals("[start] not a valid JEI category id: Bad:ID!", GameChat.say(game, "jei Bad:ID!").strip());
        } finally {
            game.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static List<JeiRecords.Slot> layout(IRecipeCategory<?> category, Object recipe) {
        return JeiRecords.layout((IRecipeCategory<Object>) category, recipe);
    }
}
