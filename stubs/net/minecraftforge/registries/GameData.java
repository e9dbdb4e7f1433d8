// Stand-in for Forge's GameData: posts the RegisterEvent of every known registry on the mod bus, blocks and items first, then the rest by name (the game's order).
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class GameData {
    public static void postRegisterEvents() {
        net.minecraftforge.common.ForgeMod.init();
        ForgeRegistries.ITEMS.isEmpty(); // makes sure the Forge registries exist
        List<ResourceLocation> names = new ArrayList<>(RegistryManager.ACTIVE.getRegistryNames());
        names.sort(Comparator.comparing((ResourceLocation n) -> n.equals(ForgeRegistries.Keys.BLOCKS.m_135782_()) ? 0 : n.equals(ForgeRegistries.Keys.ITEMS.m_135782_()) ? 1 : 2)
                .thenComparing(ResourceLocation::toString));
        for (ResourceLocation name : names) {
            ForgeRegistry<?> registry = RegistryManager.ACTIVE.getRegistry(name);
            FMLJavaModLoadingContext.get().postModEvent(new RegisterEvent(registry.getRegistryKey(), registry));
        }
    }
}
