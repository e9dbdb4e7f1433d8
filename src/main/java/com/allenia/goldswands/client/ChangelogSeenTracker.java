/*
 * Decides whether the changelog is new to the player by comparing the loaded mod version with the
 * string saved in a config-directory text file. The answer is read once per session and cached.
 * Calling markSeen therefore doesn't change it until the next launch.
 */
package com.allenia.goldswands.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Tracks whether the player has seen the changelog since the currently-installed version
 * of the mod was loaded.
 * <p>
 * The recorded value is the mod version itself (read from the {@code goldswands} mod
 * container), so a new release is detected without any manual constant to bump. Persisted
 * in the config directory so it survives across game sessions.
 */
public class ChangelogSeenTracker {

    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("goldswands_changelog_seen.txt");

    /** The currently-loaded mod version, read from the mod container. */
    private static String currentModVersion() {
        // Without a goldswands container this returns "unknown", which is then compared and saved
        // like any other version.
        return ModList.get().getModContainerById("goldswands")
                .map(c -> c.getModInfo().getVersion().toString())
                .orElse("unknown");
    }

    /**
     * Cached client-session flag: true if the player hadn't seen the changelog for this version.
     * Captured lazily on first access and kept for the rest of the session.
     */
    private static Boolean firstOpenForVersion;

    /** True if the player hasn't seen the changelog for the currently-installed version yet. */
    public static boolean isFirstOpenForThisVersion() {
        if (firstOpenForVersion == null)
            firstOpenForVersion = readShouldShow();
        return firstOpenForVersion;
    }

    /** Alias for {@link #isFirstOpenForThisVersion()}. */
    public static boolean shouldShow() {
        return isFirstOpenForThisVersion();
    }

    private static boolean readShouldShow() {
        // A missing or unreadable file counts as unseen, so the changelog is shown.
        if (!Files.exists(FILE))
            return true;
        try {
            // trim drops a trailing newline or spaces before the exact comparison.
            String seen = Files.readString(FILE, StandardCharsets.UTF_8).trim();
            return !seen.equals(currentModVersion());
        } catch (IOException e) {
            return true;
        }
    }

    /** Records that the player has seen the changelog for the currently-installed version. */
    public static void markSeen() {
        try {
            // The file is replaced with the bare version string.
            Files.writeString(FILE, currentModVersion(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Best-effort: write failures are ignored.
        }
    }
}
