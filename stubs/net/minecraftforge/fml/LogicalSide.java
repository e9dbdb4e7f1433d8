// Stand-in for Forge's LogicalSide: CLIENT or SERVER logic.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() { return this == CLIENT; }
}
