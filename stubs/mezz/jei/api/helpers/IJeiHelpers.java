// Stand-in for JEI's IJeiHelpers: gives plugins the gui helper.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
