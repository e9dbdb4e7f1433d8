// Stand-in for mezz.jei.api.constants.RecipeTypes: skeleton; members are added as the project uses them.
package mezz.jei.api.constants;

public class RecipeTypes {
}
