// Stand-in for mezz.jei.api.gui.builder.IRecipeSlotBuilder: skeleton; members are added as the project uses them.
package mezz.jei.api.gui.builder;

public class IRecipeSlotBuilder {
}
