// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by name, loaded from and saved to <world>/data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final File dataFolder;

    public DimensionDataStorage(File dataFolder) { this.dataFolder = dataFolder; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T t = m_164858_(load, name);
        if (t != null) return t;
        T made = create.get();
        m_164855_(name, made);
        return made;
    }
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData d = cache.get(name);
        if (d == null && !cache.containsKey(name)) {
            d = read(load, name);
            cache.put(name, d);
        }
        return (T) d;
    }
    public void m_164855_(String name, SavedData data) { cache.put(name, data); }
    public <T extends SavedData> T computeIfAbsent(Function<CompoundTag, T> load, Supplier<T> create, String name) { return m_164861_(load, create, name); }
    public <T extends SavedData> T get(Function<CompoundTag, T> load, String name) { return m_164858_(load, name); }
    public void set(String name, SavedData data) { m_164855_(name, data); }
    public void m_78151_() {
        dataFolder.mkdirs();
        cache.forEach((name, data) -> { if (data != null) data.m_77757_(new File(dataFolder, name + ".dat")); });
    }

    private <T extends SavedData> T read(Function<CompoundTag, T> load, String name) {
        File f = new File(dataFolder, name + ".dat");
        if (!f.exists()) return null;
        // The stored DataVersion is ignored and the tag reaches the loader as written, while
        // Minecraft first upgrades it with its data fixer.
        try { return load.apply(NbtIo.m_128937_(f).m_128469_("data")); }
        catch (Exception e) { org.slf4j.LoggerFactory.getLogger(DimensionDataStorage.class).error("Error loading saved data: {}", name, e); return null; }
    }
}
