/*
 * Shows arcane anvil recipes in JEI as one row: two input slots, a plus sign, an animated arrow
 * and an output slot, with the mana cost both drawn as text and added to the output tooltip. The
 * constructor builds the drawables once; setRecipe places each ArcaneAnvilJeiRecipe's stacks and
 * tooltips, and draw paints the decorations over them.
 */
package com.allenia.goldswands.compat.jei;

import com.allenia.goldswands.block.ModBlocks;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class ArcaneAnvilCategory implements IRecipeCategory<ArcaneAnvilJeiRecipe> {

    /**
     * Key linking this category to the recipes listed under it; getRecipeType returns it, so both
     * sides must refer to this same object.
     */
    public static final RecipeType<ArcaneAnvilJeiRecipe> TYPE = RecipeType.create(
            "goldswands", "arcane_anvil", ArcaneAnvilJeiRecipe.class);

    /**
     * Canvas size used for the blank background and also reported by getWidth and getHeight, so
     * the two always agree.
     */
    private static final int WIDTH = 118;

    private static final int HEIGHT = 36;

    /**
     * Input A sits at x 0, input B at x 36 and the output at x 100, all at SLOT_Y; the plus sign
     * (x 21) and arrow (x 62) fill the gaps between them.
     */
    private static final int SLOT_A_X = 0;

    private static final int SLOT_B_X = 36;

    private static final int SLOT_OUTPUT_X = 100;

    private static final int SLOT_Y = 0;

    private static final int ARROW_X = 62;

    private static final int ARROW_Y = 1;

    private static final int PLUS_X = 21;

    private static final int PLUS_Y = 4;

    private final IDrawable background;

    private final IDrawable icon;

    private final IDrawable plusSign;

    private final IDrawableAnimated arrow;

    public ArcaneAnvilCategory(IGuiHelper guiHelper) {
        this.background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModBlocks.ARCANE_ANVIL_ITEM.get()));
        this.plusSign = guiHelper.getRecipePlusSign();
        // 80 is the tick count JEI uses for one fill cycle of the arrow.
        this.arrow = guiHelper.createAnimatedRecipeArrow(80);
    }

    @Override
    public RecipeType<ArcaneAnvilJeiRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("block.goldswands.arcane_anvil");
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
    public void setRecipe(IRecipeLayoutBuilder builder, ArcaneAnvilJeiRecipe recipe, IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.INPUT, SLOT_A_X, SLOT_Y)
                .setStandardSlotBackground()
                .addItemStack(recipe.inputA());

        builder.addSlot(RecipeIngredientRole.INPUT, SLOT_B_X, SLOT_Y)
                .setStandardSlotBackground()
                .addItemStack(recipe.inputB());

        IRecipeSlotBuilder outputSlot = builder.addSlot(RecipeIngredientRole.OUTPUT, SLOT_OUTPUT_X, SLOT_Y)
                .setOutputSlotBackground()
                .addItemStack(recipe.output());

        // Null for recipes built with fixed, which then get only the mana cost line; otherwise
        // this line is listed first.
        Component extra = recipe.extraTooltip();
        if (extra != null) {
            outputSlot.addTooltipCallback((view, tooltip) -> tooltip.add(extra));
        }

        // Added on every recipe, after any extra line, and styled AQUA.
        outputSlot.addTooltipCallback((view, tooltip) ->
                tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost", recipe.manaCost())
                        .m_130940_(ChatFormatting.AQUA)));
    }

    @Override
    public void draw(ArcaneAnvilJeiRecipe recipe, IRecipeSlotsView recipeSlotsView,
            GuiGraphics guiGraphics, double mouseX, double mouseY) {
        plusSign.draw(guiGraphics, PLUS_X, PLUS_Y);
        arrow.draw(guiGraphics, ARROW_X, ARROW_Y);
        // Passes the same mana-cost component as the tooltip, at x 59, y 26, below the arrow.
        guiGraphics.m_280653_(Minecraft.m_91087_().f_91062_,
                Component.m_237110_("tooltip.goldswands.mana_cost", recipe.manaCost()),
                59, 26, 0x404040);
    }
}
