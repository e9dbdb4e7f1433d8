// Stand-in for mezz.jei.api.registration.IRecipeCatalystRegistration: skeleton; members are added as the project uses them.
package mezz.jei.api.registration;

public class IRecipeCatalystRegistration {
}
