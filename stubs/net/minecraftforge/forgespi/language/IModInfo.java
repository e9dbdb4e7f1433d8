// Stand-in for Forge's IModInfo: a mod's id and version as read from its mods.toml (the version kept as its text).
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();

    String getVersion();

    static IModInfo of(String modId, String version) {
        return new IModInfo() {
            public String getModId() { return modId; }

            public String getVersion() { return version; }
        };
    }
}
