// Stand-in for Minecraft's TagLoader: reads data/<namespace>/tags/<directory>/**.json from the class path (values by id, "#tag" references and optional entries; the files of one tag from several class-path roots, as the game's packs, merged) and binds each tag's values on its registry.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.*;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class TagLoader {
    /** Binds every tag found under the directory onto the registry; returns how many tags were bound. */
    public static <T> int bind(Registry<T> registry, String directory) {
        Map<ResourceLocation, List<JsonElement>> raw = ResourceManager.listJsonAll("data", "tags/" + directory);
        Map<ResourceLocation, Set<T>> done = new HashMap<>();
        for (ResourceLocation id : raw.keySet()) resolve(id, registry, raw, done, new HashSet<>());
        if (registry instanceof MappedRegistry<T> mapped)
            done.forEach((id, values) -> mapped.bindTag(TagKey.m_203882_(registry.m_123023_(), id), values));
        return done.size();
    }

    private static <T> Set<T> resolve(ResourceLocation id, Registry<T> registry, Map<ResourceLocation, List<JsonElement>> raw, Map<ResourceLocation, Set<T>> done, Set<ResourceLocation> visiting) {
        if (done.containsKey(id)) return done.get(id);
        Set<T> out = new LinkedHashSet<>();
        List<JsonElement> files = raw.get(id);
        if (files == null || !visiting.add(id)) return out;
        for (JsonElement json : files) for (JsonElement e : json.getAsJsonObject().getAsJsonArray("values")) {
            String ref = e.isJsonObject() ? ((JsonObject) e).get("id").getAsString() : e.getAsString();
            if (ref.startsWith("#")) {
                ResourceLocation tag = new ResourceLocation(ref.substring(1));
                if (raw.containsKey(tag)) out.addAll(resolve(tag, registry, raw, done, visiting));
                else registry.m_203431_(TagKey.m_203882_(registry.m_123023_(), tag)).ifPresent(s -> s.forEach(h -> out.add(h.m_203334_())));
            } else {
                T value = registry.m_7745_(new ResourceLocation(ref));
                if (value != null) out.add(value);
            }
        }
        done.put(id, out);
        return out;
    }
}
