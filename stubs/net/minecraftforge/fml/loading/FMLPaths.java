// Stand-in for Forge's FMLPaths: game and config folders under the game directory the launcher hands over (--gameDir; the working directory until then).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config"), MODSDIR("mods");

    private static Path root = Paths.get(".").toAbsolutePath().normalize();
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    /** Sets the game directory every path is resolved under. */
    public static void loadAbsolutePaths(Path rootPath) { root = rootPath.toAbsolutePath().normalize(); }

    public Path get() {
        return relative.isEmpty() ? root : root.resolve(relative);
    }
}
