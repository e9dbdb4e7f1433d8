// Stand-in for mezz.jei.api.gui.drawable.IDrawableAnimated: skeleton; members are added as the project uses them.
package mezz.jei.api.gui.drawable;

public class IDrawableAnimated {
}
