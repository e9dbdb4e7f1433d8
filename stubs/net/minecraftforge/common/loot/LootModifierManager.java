// Stand-in for Forge's LootModifierManager: reads data/*/loot_modifiers/global_loot_modifiers.json from the class path, decodes each listed modifier with IGlobalLootModifier.DIRECT_CODEC, and keeps them in order.
package net.minecraftforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class LootModifierManager {
    private static final LootModifierManager INSTANCE = new LootModifierManager();

    private final Map<ResourceLocation, IGlobalLootModifier> modifiers = new LinkedHashMap<>();

    public static LootModifierManager get() { return INSTANCE; }

    public Collection<IGlobalLootModifier> getAllLootMods() { return Collections.unmodifiableCollection(modifiers.values()); }

    public void add(ResourceLocation id, IGlobalLootModifier modifier) { modifiers.put(id, modifier); }

    public void clear() { modifiers.clear(); }

    private static JsonElement read(URL url) throws IOException {
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    /** Loads the modifiers listed by the forge global list (every copy on the class path, in order; "replace" drops earlier ones). */
    public void load(ClassLoader loader) {
        try {
            List<String> entries = new ArrayList<>();
            // Unlike Forge, which gathers these lists from data packs through the resource manager
            // on each reload, the stub reads only the given class loader's resources, and only
            // when load is called.
            Enumeration<URL> lists = loader.getResources("data/forge/loot_modifiers/global_loot_modifiers.json");
            while (lists.hasMoreElements()) {
                JsonObject list = read(lists.nextElement()).getAsJsonObject();
                if (list.has("replace") && list.get("replace").getAsBoolean()) entries.clear();
                for (JsonElement e : list.getAsJsonArray("entries")) {
                    String s = e.getAsString();
                    entries.remove(s);
                    entries.add(s);
                }
            }
            modifiers.clear();
            for (String entry : entries) {
                ResourceLocation id = new ResourceLocation(entry);
                URL url = loader.getResource("data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json");
                if (url == null) {
                    System.err.println("Couldn't find loot modifier file for " + id);
                    continue;
                }
                JsonElement json = read(url);
                // As in the game, a modifier that does not decode is reported and left out.
                IGlobalLootModifier m = IGlobalLootModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, json)
                        .resultOrPartial(err -> System.err.println("Couldn't parse loot modifier " + id + ": " + err)).orElse(null);
                if (m != null) modifiers.put(id, m);
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
