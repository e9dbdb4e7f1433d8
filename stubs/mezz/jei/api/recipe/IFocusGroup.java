// Stand-in for mezz.jei.api.recipe.IFocusGroup: skeleton; members are added as the project uses them.
package mezz.jei.api.recipe;

public class IFocusGroup {
}
