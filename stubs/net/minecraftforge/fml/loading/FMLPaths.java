// Stand-in for Forge's FMLPaths: game and config folders, under the working directory (or the system property standin.gamedir).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config"), MODSDIR("mods");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() {
        Path root = Paths.get(System.getProperty("standin.gamedir", ".")).toAbsolutePath().normalize();
        return relative.isEmpty() ? root : root.resolve(relative);
    }
}
