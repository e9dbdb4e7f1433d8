// Stand-in for Minecraft's ItemBlockRenderTypes (with Forge's setRenderLayer): keeps the render layer chosen per block and fluid; an item stack of a block gets that block's layer.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> BLOCKS = new HashMap<>();
    private static final Map<Fluid, RenderType> FLUIDS = new HashMap<>();

    public static void setRenderLayer(Block block, RenderType type) {
        BLOCKS.put(block, type);
    }

    public static void setRenderLayer(Fluid fluid, RenderType type) {
        FLUIDS.put(fluid, type);
    }

    public static RenderType m_109279_(ItemStack stack, boolean cull) {
        if (stack.m_41720_() instanceof BlockItem blockItem) {
            return BLOCKS.getOrDefault(blockItem.m_40614_(), RenderType.m_110451_());
        }
        return RenderType.m_110451_();
    }
}
