// Stand-in for JEI's plugin loader: runs a plugin's registration callbacks and keeps what it registers (categories, recipes, catalysts, info pages); drawables are plain sizes and draw nothing.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.ingredient.IRecipeSlotTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.vanilla.IJeiBrewingRecipe;
import mezz.jei.api.recipe.vanilla.IVanillaRecipeFactory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class JeiRecords implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IJeiHelpers, IGuiHelper, IVanillaRecipeFactory {

    public record Drawable(int getWidth, int getHeight) implements IDrawableAnimated {
        /**
         * Draws nothing, whereas a JEI drawable paints its texture or item; only the width and
         * height given at creation are kept.
         */
        @Override public void draw(net.minecraft.client.gui.GuiGraphics guiGraphics, int xOffset, int yOffset) {}
    }

    public record BrewingRecipe(List<ItemStack> getIngredients, List<ItemStack> getPotionInputs, ItemStack getPotionOutput,
                                ResourceLocation getUid) implements IJeiBrewingRecipe {}

    public record Info(Object ingredient, IIngredientType<?> type, List<Component> lines) {}

    /** One laid-out slot: role, position, stacks and tooltip callbacks. */
    public static final class Slot implements IRecipeSlotBuilder, IRecipeSlotView {
        public final RecipeIngredientRole role;
        public final int x, y;
        public final List<ItemStack> stacks = new ArrayList<>();
        public final List<IRecipeSlotTooltipCallback> tooltipCallbacks = new ArrayList<>();
        public String background = "";

        Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override public IRecipeSlotBuilder addItemStack(ItemStack itemStack) { stacks.add(itemStack); return this; }
        @Override public IRecipeSlotBuilder addIngredients(Ingredient ingredient) { stacks.addAll(Arrays.asList(ingredient.m_43908_())); return this; }
        @Override public IRecipeSlotBuilder setStandardSlotBackground() { background = "standard"; return this; }
        @Override public IRecipeSlotBuilder setOutputSlotBackground() { background = "output"; return this; }
        @Override public IRecipeSlotBuilder addTooltipCallback(IRecipeSlotTooltipCallback callback) { tooltipCallbacks.add(callback); return this; }
        @Override public RecipeIngredientRole getRole() { return role; }
        @Override public List<ItemStack> getItemStacks() { return stacks; }

        /** The tooltip lines the callbacks add. */
        public List<Component> tooltip() {
            List<Component> lines = new ArrayList<>();
            for (IRecipeSlotTooltipCallback callback : tooltipCallbacks) callback.onTooltip(this, lines);
            return lines;
        }
    }

    public final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    public final List<Info> info = new ArrayList<>();

    /** Runs the plugin's callbacks in JEI's order and returns what it registered. */
    public static JeiRecords load(IModPlugin plugin) {
        JeiRecords records = new JeiRecords();
        plugin.registerCategories(records);
        plugin.registerRecipes(records);
        plugin.registerRecipeCatalysts(records);
        return records;
    }

    /** Lays out one recipe with its category, as JEI does when it shows the recipe. */
    public static <T> List<Slot> layout(IRecipeCategory<T> category, T recipe) {
        List<Slot> slots = new ArrayList<>();
        IRecipeLayoutBuilder builder = (role, x, y) -> {
            Slot slot = new Slot(role, x, y);
            slots.add(slot);
            return slot;
        };
        // The focus group is always empty here, whereas JEI passes the focuses of the lookup being
        // shown, so a category that changes its layout by focus only ever sees the unfocused case.
        category.setRecipe(builder, recipe, IFocusGroup.EMPTY);
        return slots;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        for (IRecipeCategory<?> category : recipeCategories) {
            if (categories.putIfAbsent(category.getRecipeType(), category) != null) {
                throw new IllegalArgumentException("Duplicate recipe category: " + category.getRecipeType());
            }
        }
    }

    @Override public IJeiHelpers getJeiHelpers() { return this; }
    @Override public IGuiHelper getGuiHelper() { return this; }
    @Override public IVanillaRecipeFactory getVanillaRecipeFactory() { return this; }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
        recipes.computeIfAbsent(recipeType, k -> new ArrayList<>()).addAll(list);
    }

    @Override
    public <T> void addIngredientInfo(T ingredient, IIngredientType<T> ingredientType, Component... descriptionComponents) {
        info.add(new Info(ingredient, ingredientType, List.of(descriptionComponents)));
    }

    @Override
    public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> type : recipeTypes) catalysts.computeIfAbsent(type, k -> new ArrayList<>()).add(ingredient);
    }

    @Override
    public IJeiBrewingRecipe createBrewingRecipe(List<ItemStack> ingredients, ItemStack potionInput, ItemStack potionOutput,
                                                 ResourceLocation uid) {
        return new BrewingRecipe(List.copyOf(ingredients), List.of(potionInput), potionOutput, uid);
    }

    @Override public IDrawable createBlankDrawable(int width, int height) { return new Drawable(width, height); }
    /**
     * The stack is ignored; only JEI's 16 by 16 item size is kept.
     */
    @Override public IDrawable createDrawableItemStack(ItemStack ingredient) { return new Drawable(16, 16); }
    /**
     * ticksPerCycle is ignored and nothing animates; only a fixed 24 by 17 size stands in for
     * JEI's arrow.
     */
    @Override public IDrawableAnimated createAnimatedRecipeArrow(int ticksPerCycle) { return new Drawable(24, 17); }
    @Override public IDrawable getRecipePlusSign() { return new Drawable(13, 13); }
}
