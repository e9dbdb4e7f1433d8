// Stand-in for Forge's IKeyConflictContext: a marker for when a key mapping is active.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
}
