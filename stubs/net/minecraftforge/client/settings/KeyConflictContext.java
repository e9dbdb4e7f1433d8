// Stand-in for net.minecraftforge.client.settings.KeyConflictContext: skeleton; members are added as the project uses them.
package net.minecraftforge.client.settings;

public class KeyConflictContext {
}
