/*
 * Presents mana forge recipes in JEI as a 100 by 54 blank area holding two stacked input slots,
 * one output slot, an animated arrow and a cooking-time line. The category is built once from
 * JEI's GUI helper; setRecipe then lays out each recipe's slots, and draw paints the arrow and
 * text over them.
 */
package com.allenia.goldswands.compat.jei;

import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.recipes.ManaForgeRecipe;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class ManaForgeCategory implements IRecipeCategory<ManaForgeRecipe> {
    /**
     * Recipe type id goldswands:mana_forging; recipes registered under this type are the ones this
     * category lays out.
     */
    public static final RecipeType<ManaForgeRecipe> TYPE = RecipeType.create("goldswands", "mana_forging", ManaForgeRecipe.class);

    private static final int WIDTH = 100;
    private static final int HEIGHT = 54;

    private static final int SLOT_TOP_X = 26;
    private static final int SLOT_TOP_Y = 0;

    private static final int SLOT_BOTTOM_X = 26;
    private static final int SLOT_BOTTOM_Y = 36;

    /**
     * Output y of 18 sits midway between the inputs at 0 and 36, level with the arrow row at 17.
     */
    private static final int SLOT_OUTPUT_X = 76;
    private static final int SLOT_OUTPUT_Y = 18;

    private static final int ARROW_X = 49;
    private static final int ARROW_Y = 17;

    private final IDrawable background;
    private final IDrawable icon;
    private final IDrawableAnimated arrow;

    public ManaForgeCategory(IGuiHelper guiHelper) {
        // Blank background of the category's full size, so all visuals come from slot backgrounds
        // and draw.
        this.background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModBlocks.MANA_FORGE_ITEM.get()));
        // 80 is the animation cycle in ticks, so the arrow fills at the same pace for every recipe
        // whatever its real cooking time.
        this.arrow = guiHelper.createAnimatedRecipeArrow(80);
    }

    @Override
    public RecipeType<ManaForgeRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("block.goldswands.mana_forge");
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
    public void setRecipe(IRecipeLayoutBuilder builder, ManaForgeRecipe recipe, IFocusGroup focuses) {
        // Both inputs share x 26 and are 36 apart; the output at x 76 sits to the right of the
        // arrow at x 49.
        builder.addSlot(RecipeIngredientRole.INPUT, SLOT_TOP_X, SLOT_TOP_Y)
                .setStandardSlotBackground()
                .addIngredients(recipe.getTop());
        builder.addSlot(RecipeIngredientRole.INPUT, SLOT_BOTTOM_X, SLOT_BOTTOM_Y)
                .setStandardSlotBackground()
                .addIngredients(recipe.getBottom());

        builder.addSlot(RecipeIngredientRole.OUTPUT, SLOT_OUTPUT_X, SLOT_OUTPUT_Y)
                .setOutputSlotBackground()
                .addItemStack(recipe.m_8043_(null));
    }

    @Override
    public void draw(ManaForgeRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        arrow.draw(guiGraphics, ARROW_X, ARROW_Y);

        // Integer division by 20 ticks per second truncates: 200 ticks shows 10, 30 ticks shows 1,
        // and 19 shows 0.
        int cookTimeSeconds = recipe.getCookingTime() / 20;
        // Placed at (50, 44), below the arrow and inside the 54-pixel height.
        guiGraphics.m_280653_(
                Minecraft.m_91087_().f_91062_,
                Component.m_237110_("tooltip.goldswands.cooking_time", cookTimeSeconds),
                50,
                44,
                0x404040
        );
    }
}
