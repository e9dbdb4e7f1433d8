// Stand-in for Minecraft's ServerAdvancementManager: the advancements read from every data/<namespace>/advancements/**.json on the class path.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() { load(); }

    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }
    public Collection<Advancement> m_136028_() { return Collections.unmodifiableCollection(advancements.values()); }

    private void load() {
        Map<ResourceLocation, JsonObject> raw = new LinkedHashMap<>();
        try {
            for (URL root : Collections.list(ServerAdvancementManager.class.getClassLoader().getResources("data"))) {
                URI uri = root.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try { FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException ignored) {}
                }
                Path data = Paths.get(uri);
                try (Stream<Path> namespaces = Files.list(data)) {
                    for (Path ns : (Iterable<Path>) namespaces::iterator) {
                        Path dir = ns.resolve("advancements");
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path f : (Iterable<Path>) files::iterator) {
                                if (!f.toString().endsWith(".json")) continue;
                                String rel = dir.relativize(f).toString().replace('\\', '/');
                                ResourceLocation id = new ResourceLocation(ns.getFileName().toString().replace("/", ""), rel.substring(0, rel.length() - 5));
                                try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) { raw.put(id, JsonParser.parseReader(r).getAsJsonObject()); }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            org.slf4j.LoggerFactory.getLogger(ServerAdvancementManager.class).warn("Could not read advancements: {}", e.toString());
        }
        for (ResourceLocation id : raw.keySet()) build(id, raw);
    }

    private Advancement build(ResourceLocation id, Map<ResourceLocation, JsonObject> raw) {
        Advancement done = advancements.get(id);
        if (done != null || !raw.containsKey(id)) return done;
        JsonObject o = raw.get(id);
        Advancement parent = o.has("parent") ? build(new ResourceLocation(o.get("parent").getAsString()), raw) : null;
        Map<String, String> criteria = new LinkedHashMap<>();
        if (o.has("criteria")) for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("criteria").entrySet()) {
            JsonElement t = e.getValue().getAsJsonObject().get("trigger");
            criteria.put(e.getKey(), t == null ? "" : t.getAsString());
        }
        String[][] req;
        if (o.has("requirements")) {
            List<String[]> l = new ArrayList<>();
            for (JsonElement any : o.getAsJsonArray("requirements")) {
                List<String> names = new ArrayList<>();
                for (JsonElement n : any.getAsJsonArray()) names.add(n.getAsString());
                l.add(names.toArray(new String[0]));
            }
            req = l.toArray(new String[0][]);
        } else {
            req = criteria.keySet().stream().map(c -> new String[] {c}).toArray(String[][]::new);
        }
        Component title = null;
        if (o.has("display") && o.getAsJsonObject("display").has("title"))
            title = Component.Serializer.m_130691_(o.getAsJsonObject("display").get("title"));
        Advancement a = new Advancement(id, parent, criteria, req, title);
        advancements.put(id, a);
        return a;
    }
}
