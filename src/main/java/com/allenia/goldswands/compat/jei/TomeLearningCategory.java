/*
 * Lays out TomeLearningJeiRecipe entries in a strip 118 wide and 18 tall: tome slot, plus sign,
 * page slot, animated arrow and output slot. The drawables are built once in the constructor.
 * setRecipe places the three slots for each recipe, and draw paints the plus and arrow over the
 * blank background.
 */
package com.allenia.goldswands.compat.jei;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Shows a tome plus a page it can learn, crafted together into the same tome. */
public class TomeLearningCategory implements IRecipeCategory<TomeLearningJeiRecipe> {

    /**
     * The id goldswands:tome_learning ties the recipes registered under this type to this
     * category.
     */
    public static final RecipeType<TomeLearningJeiRecipe> TYPE = RecipeType.create(
            "goldswands", "tome_learning", TomeLearningJeiRecipe.class);

    /**
     * Slots are 18 wide, so the tome covers 0 to 18, the page 36 to 54 and the output 100 to 118,
     * which ends exactly at WIDTH. The plus at 21 and the arrow at 62 fill the gaps between them.
     */
    private static final int WIDTH = 118;
    private static final int HEIGHT = 18;
    private static final int SLOT_TOME_X = 0;
    private static final int SLOT_PAGE_X = 36;
    private static final int SLOT_OUTPUT_X = 100;
    private static final int PLUS_X = 21;
    private static final int PLUS_Y = 4;
    private static final int ARROW_X = 62;
    private static final int ARROW_Y = 1;

    private final IDrawable background;
    private final IDrawable icon;
    private final IDrawable plusSign;
    private final IDrawableAnimated arrow;

    public TomeLearningCategory(IGuiHelper guiHelper) {
        this.background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
        // The category icon is a vanilla item stack drawn as a drawable.
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(Items.f_42517_));
        this.plusSign = guiHelper.getRecipePlusSign();
        // The arrow takes 80 ticks to fill once.
        this.arrow = guiHelper.createAnimatedRecipeArrow(80);
    }

    @Override
    public RecipeType<TomeLearningJeiRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("jei.goldswands.tome_learning");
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
    public void setRecipe(IRecipeLayoutBuilder builder, TomeLearningJeiRecipe recipe, IFocusGroup focuses) {
        // The output slot below also shows recipe.tome(), so a lookup on a tome finds this recipe
        // as both an input and an output.
        builder.addSlot(RecipeIngredientRole.INPUT, SLOT_TOME_X, 0)
                .setStandardSlotBackground()
                .addItemStack(recipe.tome());
        builder.addSlot(RecipeIngredientRole.INPUT, SLOT_PAGE_X, 0)
                .setStandardSlotBackground()
                .addItemStack(recipe.page());
        builder.addSlot(RecipeIngredientRole.OUTPUT, SLOT_OUTPUT_X, 0)
                .setOutputSlotBackground()
                .addItemStack(recipe.tome());
    }

    @Override
    public void draw(TomeLearningJeiRecipe recipe, IRecipeSlotsView recipeSlotsView,
            GuiGraphics guiGraphics, double mouseX, double mouseY) {
        // The y offsets centre the plus at 4 and the arrow at 1 inside the 18-pixel height.
        plusSign.draw(guiGraphics, PLUS_X, PLUS_Y);
        arrow.draw(guiGraphics, ARROW_X, ARROW_Y);
    }
}
