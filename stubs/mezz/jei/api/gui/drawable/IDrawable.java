// Stand-in for JEI's IDrawable: something of a size drawn on a recipe page (drawing is a no-op in the stand-in).
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

public interface IDrawable {
    int getWidth();

    int getHeight();

    void draw(GuiGraphics guiGraphics, int xOffset, int yOffset);

    default void draw(GuiGraphics guiGraphics) { draw(guiGraphics, 0, 0); }
}
