// Stand-in for Minecraft's WorldDataConfiguration: the data packs and feature flags of a world (the default one only).
package net.minecraft.world.level;

public record WorldDataConfiguration(java.util.List<String> enabledPacks) {
    public static final WorldDataConfiguration f_244649_ = new WorldDataConfiguration(java.util.List.of("vanilla"));
}
