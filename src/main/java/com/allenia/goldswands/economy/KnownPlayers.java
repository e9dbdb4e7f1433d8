/*
 * Builds a name-keyed directory of players for lookup by name. Online players from the player list
 * are added first, then profiles resolved from the UUIDs named by .dat files in the level's
 * f_78176_ directory. Every call rebuilds the map from scratch, so each byName call rescans the
 * directory.
 */
package com.allenia.goldswands.economy;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/** Everyone known to the server, keyed by lower-case name: online players first, then
 *  anyone with a playerdata file whose profile the profile cache can resolve. */
public final class KnownPlayers {

    private KnownPlayers() {}

    public static Map<String, GameProfile> all(MinecraftServer server) {
        Map<String, GameProfile> out = new LinkedHashMap<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            add(server, out, p.m_36316_());
        }
        Path dir = server.m_129843_(LevelResource.f_78176_);
        if (Files.isDirectory(dir)) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.dat")) {
                for (Path f : files) {
                    String n = f.getFileName().toString();
                    UUID id;
                    try {
                        // Drops the four-character ".dat" suffix that the glob guarantees. File
                        // names that are not UUIDs are skipped.
                        id = UUID.fromString(n.substring(0, n.length() - 4));
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                    // Offline players resolve through the profile cache; ids it does
                    // not know are skipped.
                    if (server.m_129927_() == null) continue;
                    server.m_129927_().m_11002_(id).ifPresent(profile -> add(server, out, profile));
                }
            } catch (IOException ignored) {
            }
        }
        return out;
    }

    public static Optional<GameProfile> byName(MinecraftServer server, String name) {
        // Matching is case-insensitive through the ROOT-locale lower-casing used for the keys.
        return Optional.ofNullable(all(server).get(name.toLowerCase(Locale.ROOT)));
    }

    private static void add(MinecraftServer server, Map<String, GameProfile> out, GameProfile profile) {
        // Profiles missing an id or name are never listed.
        if (profile.getId() == null || profile.getName() == null) return;
        // Banned players stay out of the listing.
        if (server.m_6846_().m_11295_().m_11406_(profile)) return;
        // First wins on a duplicate name, so online players beat dat files.
        out.putIfAbsent(profile.getName().toLowerCase(Locale.ROOT), profile);
    }
}
