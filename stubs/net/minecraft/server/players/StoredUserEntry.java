// Stand-in for net.minecraft.server.players.StoredUserEntry: skeleton; members are added as the project uses them.
package net.minecraft.server.players;

public class StoredUserEntry<T> {
}
