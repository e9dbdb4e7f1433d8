// Stand-in for Minecraft's GameProfileCache: profiles seen on this server, by UUID and by name, saved to and loaded from usercache.json (name, uuid, expiresOn; no lookups to outside services).
package net.minecraft.server.players;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GameProfileCache {
    private final Map<UUID, GameProfile> byId = new ConcurrentHashMap<>();
    private final Map<String, GameProfile> byName = new ConcurrentHashMap<>();
    private final File file;

    /** A cache kept in memory only. */
    public GameProfileCache() { this(null); }

    /** A cache saved in the given file, loaded from it now (entries past their expiry date are dropped). */
    public GameProfileCache(File file) {
        this.file = file;
        if (file == null || !file.isFile()) return;
        try {
            SimpleDateFormat format = dateFormat();
            for (JsonElement e : JsonParser.parseString(Files.readString(file.toPath(), StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("expiresOn") && format.parse(o.get("expiresOn").getAsString()).before(new Date())) continue;
                put(new GameProfile(UUID.fromString(o.get("uuid").getAsString()), o.get("name").getAsString()));
            }
        } catch (Exception e) {
            org.slf4j.LoggerFactory.getLogger(GameProfileCache.class).warn("Failed to load profile cache {}", file, e);
        }
    }

    private static SimpleDateFormat dateFormat() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ROOT); }

    private void put(GameProfile p) {
        if (p.getId() != null) byId.put(p.getId(), p);
        if (p.getName() != null) byName.put(p.getName().toLowerCase(Locale.ROOT), p);
    }

    public void m_11010_(GameProfile p) {
        put(p);
        m_11005_();
    }
    public Optional<GameProfile> m_11002_(UUID id) { return Optional.ofNullable(byId.get(id)); }
    /**
     * An entry past its expiry is still returned here, unlike Minecraft, which drops it on a name
     * lookup.
     */
    public Optional<GameProfile> m_10996_(String name) { return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT))); }
    public Optional<GameProfile> get(UUID id) { return m_11002_(id); }
    public Optional<GameProfile> get(String name) { return m_10996_(name); }

    /** Saves the cache: each profile with an expiry a month from now. */
    public void m_11005_() {
        if (file == null) return;
        Calendar expires = Calendar.getInstance();
        expires.add(Calendar.MONTH, 1);
        String date = dateFormat().format(expires.getTime());
        JsonArray out = new JsonArray();
        // Every profile is written, unlike Minecraft, which saves at most the 1000 most recently
        // used; each expiry also restarts at every save, where Minecraft keeps the date set when
        // the entry was added.
        for (GameProfile p : byId.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", p.getName());
            o.addProperty("uuid", p.getId().toString());
            o.addProperty("expiresOn", date);
            out.add(o);
        }
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            org.slf4j.LoggerFactory.getLogger(GameProfileCache.class).warn("Failed to save profile cache {}", file, e);
        }
    }
}
