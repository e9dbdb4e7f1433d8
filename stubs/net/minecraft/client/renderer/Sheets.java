// Stand-in for Minecraft's Sheets: the wood types whose sign materials were added (kept as a set; no atlases).
package net.minecraft.client.renderer;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.world.level.block.state.properties.WoodType;

public class Sheets {
    private static final Set<WoodType> WOOD_TYPES = new LinkedHashSet<>();

    public static void addWoodType(WoodType type) {
        WOOD_TYPES.add(type);
    }
}
