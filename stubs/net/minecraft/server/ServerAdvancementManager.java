// Stand-in for Minecraft's ServerAdvancementManager: the advancements read from every data/<namespace>/advancements/**.json on the class path.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.*;
import net.minecraft.server.packs.resources.ResourceManager;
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
        ResourceManager.listJson("data", "advancements").forEach((id, json) -> { if (json.isJsonObject()) raw.put(id, json.getAsJsonObject()); });
        for (ResourceLocation id : raw.keySet()) build(id, raw);
    }

    private Advancement build(ResourceLocation id, Map<ResourceLocation, JsonObject> raw) {
        Advancement done = advancements.get(id);
        if (done != null || !raw.containsKey(id)) return done;
        JsonObject o = raw.get(id);
        // When the parent id has no JSON, build gives null and the advancement is kept as a root,
        // whereas Minecraft drops any advancement whose parent cannot be found.
        Advancement parent = o.has("parent") ? build(new ResourceLocation(o.get("parent").getAsString()), raw) : null;
        Map<String, String> criteria = new LinkedHashMap<>();
        if (o.has("criteria")) for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("criteria").entrySet()) {
            // A criterion with no trigger is kept here, where Minecraft rejects it, and the
            // trigger's conditions are never read.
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
