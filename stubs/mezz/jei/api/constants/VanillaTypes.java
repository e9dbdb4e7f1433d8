// Stand-in for mezz.jei.api.constants.VanillaTypes: skeleton; members are added as the project uses them.
package mezz.jei.api.constants;

public class VanillaTypes {
}
