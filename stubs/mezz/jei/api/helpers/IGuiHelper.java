// Stand-in for mezz.jei.api.helpers.IGuiHelper: skeleton; members are added as the project uses them.
package mezz.jei.api.helpers;

public class IGuiHelper {
}
