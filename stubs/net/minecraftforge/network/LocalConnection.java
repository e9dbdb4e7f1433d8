// Stand-in's own link between the integrated server and the one local client of this process: which server player the client plays, so that messages reach the other side.
package net.minecraftforge.network;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

public final class LocalConnection {
    private static Supplier<ServerPlayer> clientPlayer = () -> null;

    private LocalConnection() {}

    /** Set by the start once the local client's player has logged in to the integrated server. */
    public static void setClientPlayer(Supplier<ServerPlayer> player) { clientPlayer = player; }

    /** The server-side player of the local client, or null when no client is connected. */
    public static ServerPlayer clientPlayer() { return clientPlayer.get(); }
}
