// Stand-in for mezz.jei.api.gui.builder.IRecipeLayoutBuilder: skeleton; members are added as the project uses them.
package mezz.jei.api.gui.builder;

public class IRecipeLayoutBuilder {
}
