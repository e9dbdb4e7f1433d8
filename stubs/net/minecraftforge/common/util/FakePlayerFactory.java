// Stand-in for Forge's FakePlayerFactory: one FakePlayer per level and profile, reused.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;

public class FakePlayerFactory {
    private record Key(ServerLevel level, UUID id, String name) {}
    /**
     * Entries are never removed here. Forge drops a level's fake players when that level unloads.
     */
    private static final Map<Key, FakePlayer> fakePlayers = new HashMap<>();

    public static FakePlayer get(ServerLevel level, GameProfile username) {
        return fakePlayers.computeIfAbsent(new Key(level, username.getId(), username.getName()), k -> new FakePlayer(level, username));
    }
}
