// Stand-in for Forge's KeyConflictContext: the three stock contexts (universal, GUI open, in game).
package net.minecraftforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL, GUI, IN_GAME
}
