// Stand-in for Forge's Dist: the two sides, CLIENT and DEDICATED_SERVER.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() { return this == CLIENT; }
}
