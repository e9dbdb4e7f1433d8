// Stand-in for mezz.jei.api.IModPlugin: skeleton; members are added as the project uses them.
package mezz.jei.api;

public interface IModPlugin {
}
