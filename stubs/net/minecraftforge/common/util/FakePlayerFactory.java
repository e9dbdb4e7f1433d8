// Stand-in for Forge's FakePlayerFactory: one FakePlayer per level and profile, reused.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;

public class FakePlayerFactory {
    private static final GameProfile MINECRAFT = new GameProfile(UUID.fromString("41C82C87-7AfB-4024-BA57-13D2C99CAE77"), "[Minecraft]");
    private record Key(ServerLevel level, UUID id, String name) {}
    private static final Map<Key, FakePlayer> fakePlayers = new HashMap<>();

    public static FakePlayer getMinecraft(ServerLevel level) { return get(level, MINECRAFT); }

    public static FakePlayer get(ServerLevel level, GameProfile username) {
        return fakePlayers.computeIfAbsent(new Key(level, username.getId(), username.getName()), k -> new FakePlayer(level, username));
    }

    public static void unloadLevel(ServerLevel level) { fakePlayers.keySet().removeIf(k -> k.level() == level); }
}
