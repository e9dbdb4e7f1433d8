// Stand-in for Forge's ModList: the loaded mods by id, each a ModContainer the loader adds.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    public void addMod(ModContainer container) { mods.put(container.getModId(), container); }

    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(mods.get(modId)); }

    public java.util.List<ModContainer> getMods() { return java.util.List.copyOf(mods.values()); }
}
