package com.allenia.goldswands;

import com.mojang.authlib.GameProfile;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.client.main.LocalGame;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;

/** What a player is told: the game's player through the client's chat, a second player through its own messages. */
public final class GameChat {
    private GameChat() {}

    /** Plays a line as the game's player and returns what the client printed meanwhile (chat lines, menus). */
    public static String say(LocalGame game, String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            game.play(line);
        } finally {
            System.setOut(out);
        }
        String said = buf.toString(StandardCharsets.UTF_8);
        out.print(said);
        return said;
    }

    /** Logs a second player in beside the game's player. */
    public static ServerPlayer join(LocalGame game, String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer p = new ServerPlayer(game.server, game.server.m_129783_(), profile);
        game.server.m_6846_().m_11261_(new Connection(PacketFlow.SERVERBOUND), p);
        return p;
    }

    /** Runs a command line as another player and returns what that player was sent since last asked. */
    public static String sayAs(LocalGame game, ServerPlayer p, String line) {
        game.server.m_129892_().m_230957_(p.m_20203_(), line);
        game.tick(1);
        return told(p);
    }

    /** Everything the player was sent and not yet read, one line each. */
    public static String told(ServerPlayer p) {
        return p.drainMessages().stream().map(m -> m.text().getString()).collect(Collectors.joining("\n"));
    }
}
