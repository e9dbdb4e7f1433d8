/*
 * A JEI category for shimmer conversions that uses the same record and the same panel layout as
 * HellishAlterCategory. Only the recipe type id, the bucket icon and the title key differ.
 * setRecipe places the input grid and the output slot once per recipe, and draw repositions the
 * arrow each frame from the input count. The layout code is a copy, so a change to one category
 * has to be repeated in the other to keep them matching.
 */
package com.allenia.goldswands.compat.jei;

import com.allenia.goldswands.items.ModItems;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class ShimmerCategory implements IRecipeCategory<HellishAlterJeiRecipe> {

    /**
     * The id "shimmer" keeps these recipes separate from the hellish_alter type, even though both
     * are HellishAlterJeiRecipe.
     */
    public static final RecipeType<HellishAlterJeiRecipe> TYPE =
            RecipeType.create("goldswands", "shimmer", HellishAlterJeiRecipe.class);

    private static final int WIDTH     = 120;
    private static final int HEIGHT    = 54;
    private static final int SLOT_SIZE = 18;
    private static final int INPUT_X   = 0;
    /**
     * 120 - 18 = 102, which places the output slot flush with the right edge.
     */
    private static final int OUTPUT_X  = WIDTH - SLOT_SIZE;
    private static final int ARROW_X   = 40;

    private final IDrawable background;
    private final IDrawable icon;
    private final IDrawableAnimated arrow;

    public ShimmerCategory(IGuiHelper guiHelper) {
        this.background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
        this.icon       = guiHelper.createDrawableItemStack(
                new net.minecraft.world.item.ItemStack(ModItems.SHIMMER_BUCKET.get()));
        this.arrow      = guiHelper.createAnimatedRecipeArrow(80);
    }

    @Override
    public RecipeType<HellishAlterJeiRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("jei.goldswands.shimmer");
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, HellishAlterJeiRecipe recipe, IFocusGroup focuses) {
        List<ItemStack> inputs = recipe.inputs();
        // Caps the rows at three. With two inputs, startY is (54-36)/2 = 9, so the pair is
        // centred.
        int rows   = Math.min(3, inputs.size());
        int startY = (HEIGHT - rows * SLOT_SIZE) / 2;
        for (int i = 0; i < inputs.size(); i++) {
            // Fills down before across: indexes 0–2 go in column x=0 and index 3 starts column
            // x=18.
            builder.addSlot(RecipeIngredientRole.INPUT, INPUT_X + (i / 3) * SLOT_SIZE, startY + (i % 3) * SLOT_SIZE)
                    .setStandardSlotBackground()
                    .addItemStack(inputs.get(i));
        }
        // The output y is (54-18)/2 = 18, vertically centred whatever the number of inputs.
        IRecipeSlotBuilder outputSlot = builder.addSlot(RecipeIngredientRole.OUTPUT, OUTPUT_X, (HEIGHT - SLOT_SIZE) / 2)
                .setOutputSlotBackground()
                .addItemStack(recipe.output());
        Component extra = recipe.extraTooltip();
        // Only entries made with a tooltip component get the extra line under the output.
        if (extra != null) {
            outputSlot.addTooltipCallback((view, tooltip) -> tooltip.add(extra));
        }
    }

    @Override
    public void draw(HellishAlterJeiRecipe recipe,
                     mezz.jei.api.gui.ingredient.IRecipeSlotsView recipeSlotsView,
                     GuiGraphics guiGraphics,
                     double mouseX, double mouseY) {
        // Integer ceiling of size/3; seven inputs give 9/3 = 3 columns.
        int cols = (recipe.inputs().size() + 2) / 3;
        // Keeps a 12-pixel gap after the input grid but never goes left of x=40. Three columns
        // give 18*3+12 = 66.
        int arrowX = Math.max(ARROW_X, INPUT_X + SLOT_SIZE * cols + 12);
        // A y of 19 centres the 16-pixel-high arrow in the 54-pixel panel.
        arrow.draw(guiGraphics, arrowX, (HEIGHT - 16) / 2);
    }
}
