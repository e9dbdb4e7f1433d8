// Stand-in for mezz.jei.api.registration.IRecipeCategoryRegistration: skeleton; members are added as the project uses them.
package mezz.jei.api.registration;

public class IRecipeCategoryRegistration {
}
