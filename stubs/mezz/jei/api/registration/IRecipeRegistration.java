// Stand-in for mezz.jei.api.registration.IRecipeRegistration: skeleton; members are added as the project uses them.
package mezz.jei.api.registration;

public class IRecipeRegistration {
}
