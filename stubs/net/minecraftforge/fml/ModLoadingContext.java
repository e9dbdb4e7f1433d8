// Stand-in for Forge's ModLoadingContext: the namespace of the mod whose code is running (set by the loader; with no setting and one mod loaded, that mod's id).
package net.minecraftforge.fml;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private String activeNamespace;

    public static ModLoadingContext get() { return INSTANCE; }

    public String getActiveNamespace() {
        if (activeNamespace != null) return activeNamespace;
        return ModList.get().getMods().size() == 1 ? ModList.get().getMods().get(0).getModId() : "minecraft";
    }

    public void setActiveNamespace(String namespace) { activeNamespace = namespace; }
}
