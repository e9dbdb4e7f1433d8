// Stand-in for Forge's ModLoadingContext: the namespace of the mod whose code is running (set by the loader while it runs a mod's setup).
package net.minecraftforge.fml;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private String activeNamespace = "minecraft";

    public static ModLoadingContext get() { return INSTANCE; }

    public String getActiveNamespace() { return activeNamespace; }

    public void setActiveNamespace(String namespace) { activeNamespace = namespace; }
}
