/*
 * A JEI category that draws HellishAlterJeiRecipe entries in a fixed 120×54 panel. The constructor
 * builds the blank background, the item icon and the animated arrow once from IGuiHelper. For each
 * recipe, setRecipe puts the inputs in a grid filled column by column on the left, with at most
 * three rows. It puts the single output at the right edge, vertically centred, with an optional
 * tooltip. Each frame, draw paints the arrow at an x position worked out again from the input
 * count.
 */
package com.allenia.goldswands.compat.jei;

import com.allenia.goldswands.block.ModBlocks;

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

public class HellishAlterCategory implements IRecipeCategory<HellishAlterJeiRecipe> {

    /**
     * Uses the same record class as ShimmerCategory but its own id, "hellish_alter", so recipes
     * registered under this type appear only in this category.
     */
    public static final RecipeType<HellishAlterJeiRecipe> TYPE =
            RecipeType.create("goldswands", "hellish_alter", HellishAlterJeiRecipe.class);

    private static final int WIDTH  = 120;
    private static final int HEIGHT = 54;
    private static final int SLOT_SIZE = 18;
    private static final int INPUT_X   = 0;
    /**
     * Works out to 102, so the output slot's right edge meets the panel's right edge.
     */
    private static final int OUTPUT_X  = WIDTH - SLOT_SIZE;
    private static final int ARROW_X   = 40;

    private final IDrawable background;
    private final IDrawable icon;
    private final IDrawableAnimated arrow;

    public HellishAlterCategory(IGuiHelper guiHelper) {
        this.background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
        this.icon       = guiHelper.createDrawableItemStack(
                new net.minecraft.world.item.ItemStack(ModBlocks.HELLISHALTER_ITEM.get()));
        this.arrow      = guiHelper.createAnimatedRecipeArrow(80);
    }

    @Override
    public RecipeType<HellishAlterJeiRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("block.goldswands.hellishalter");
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
        // Rows are capped at three so that startY centres the first column. One input gives
        // (54-18)/2 = 18; three or more give 0, filling the height exactly.
        int rows   = Math.min(3, inputs.size());
        int startY = (HEIGHT - rows * SLOT_SIZE) / 2;
        for (int i = 0; i < inputs.size(); i++) {
            // Slot i goes in column i/3 and row i%3. For example, i=4 lands at x=18, y=startY+18.
            builder.addSlot(RecipeIngredientRole.INPUT, INPUT_X + (i / 3) * SLOT_SIZE, startY + (i % 3) * SLOT_SIZE)
                    .setStandardSlotBackground()
                    .addItemStack(inputs.get(i));
        }

        IRecipeSlotBuilder outputSlot = builder.addSlot(RecipeIngredientRole.OUTPUT, OUTPUT_X, (HEIGHT - SLOT_SIZE) / 2)
                .setOutputSlotBackground()
                .addItemStack(recipe.output());
        // A tooltip callback is added only when the recipe carries extra text; recipes built with
        // a null tooltip just show the output stack.
        Component extra = recipe.extraTooltip();
        if (extra != null) {
            outputSlot.addTooltipCallback((view, tooltip) -> tooltip.add(extra));
        }
    }

    @Override
    public void draw(HellishAlterJeiRecipe recipe,
                     mezz.jei.api.gui.ingredient.IRecipeSlotsView recipeSlotsView,
                     GuiGraphics guiGraphics,
                     double mouseX, double mouseY) {
        // Rounds up to whole columns: 1–3 inputs give 1, and 4 inputs give (4+2)/3 = 2.
        int cols = (recipe.inputs().size() + 2) / 3;
        // The arrow sits at least at x=40 and is pushed right to stay 12 pixels past the last
        // column. One column gives 30, so 40 is used; two give 48; three give 66.
        int arrowX = Math.max(ARROW_X, INPUT_X + SLOT_SIZE * cols + 12);
        // (54-16)/2 = 19 centres a 16-pixel-high arrow in the panel.
        arrow.draw(guiGraphics, arrowX, (HEIGHT - 16) / 2);
    }
}
