// Stand-in for mezz.jei.api.gui.ingredient.IRecipeSlotsView: skeleton; members are added as the project uses them.
package mezz.jei.api.gui.ingredient;

public class IRecipeSlotsView {
}
