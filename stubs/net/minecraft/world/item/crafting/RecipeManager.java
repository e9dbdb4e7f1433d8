// Stand-in for Minecraft's RecipeManager: recipes by type and id, loaded from recipe JSON through their serializers; finds the first matching recipe for a container.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private final Map<RecipeType<?>, Map<ResourceLocation, Recipe<?>>> recipes = new LinkedHashMap<>();
    private final Map<ResourceLocation, Recipe<?>> byName = new LinkedHashMap<>();

    /** Replaces all recipes by those parsed from these JSON files (id -> content); bad files are logged and skipped. */
    public void m_5787_(Map<ResourceLocation, JsonElement> files) {
        List<Recipe<?>> parsed = new ArrayList<>();
        for (Map.Entry<ResourceLocation, JsonElement> e : files.entrySet()) {
            // Any RuntimeException skips the file here, where the game catches only
            // IllegalArgumentException and JsonParseException and lets other failures escape.
            try { parsed.add(m_44045_(e.getKey(), e.getValue().getAsJsonObject())); }
            catch (RuntimeException ex) { LOGGER.error("Parsing error loading recipe {}", e.getKey(), ex); }
        }
        m_44024_(parsed);
    }

    public static Recipe<?> m_44045_(ResourceLocation id, JsonObject json) {
        String type = json.get("type").getAsString();
        ResourceLocation typeId = new ResourceLocation(type);
        RecipeSerializer<?> s = ForgeRegistries.RECIPE_SERIALIZERS.getValue(typeId);
        if (s == null) s = RecipeSerializer.VANILLA.get(typeId);
        if (s == null) throw new JsonSyntaxException("Invalid or unsupported recipe type '" + type + "'");
        return s.m_6729_(id, json);
    }

    public void m_44024_(Iterable<Recipe<?>> list) {
        recipes.clear(); byName.clear();
        for (Recipe<?> r : list) {
            if (byName.put(r.m_6423_(), r) != null) throw new IllegalStateException("Duplicate recipe ignored with ID " + r.m_6423_());
            recipes.computeIfAbsent(r.m_6671_(), t -> new LinkedHashMap<>()).put(r.m_6423_(), r);
        }
    }

    @SuppressWarnings("unchecked")
    private <C extends Container, T extends Recipe<C>> Collection<T> byType(RecipeType<T> type) {
        return (Collection<T>) (Collection<?>) recipes.getOrDefault(type, Map.of()).values();
    }

    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (T r : byType(type)) if (r.m_5818_(container, level)) return Optional.of(r);
        return Optional.empty();
    }
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) { return new ArrayList<>(byType(type)); }
    public <C extends Container, T extends Recipe<C>> List<T> m_44056_(RecipeType<T> type, C container, Level level) {
        List<T> out = new ArrayList<>();
        // Matches come back in load order; the game sorts them by the result item's description
        // id.
        for (T r : byType(type)) if (r.m_5818_(container, level)) out.add(r);
        return out;
    }
    public <C extends Container, T extends Recipe<C>> NonNullList<ItemStack> m_44069_(RecipeType<T> type, C container, Level level) {
        Optional<T> r = m_44015_(type, container, level);
        if (r.isPresent()) return r.get().m_7457_(container);
        NonNullList<ItemStack> out = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < out.size(); i++) out.set(i, container.m_8020_(i));
        return out;
    }
    public Collection<Recipe<?>> m_44051_() { return new ArrayList<>(byName.values()); }
}
