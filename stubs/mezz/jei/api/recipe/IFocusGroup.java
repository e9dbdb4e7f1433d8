// Stand-in for JEI's IFocusGroup: the ingredients the player is looking up; the stand-in has no lookups, so it is empty.
package mezz.jei.api.recipe;

public interface IFocusGroup {
    IFocusGroup EMPTY = () -> true;

    boolean isEmpty();
}
