// Stand-in for JEI's IGuiHelper: makes the plain drawables categories use.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import net.minecraft.world.item.ItemStack;

public interface IGuiHelper {
    IDrawable createBlankDrawable(int width, int height);

    IDrawable createDrawableItemStack(ItemStack ingredient);

    IDrawableAnimated createAnimatedRecipeArrow(int ticksPerCycle);

    IDrawable getRecipePlusSign();
}
