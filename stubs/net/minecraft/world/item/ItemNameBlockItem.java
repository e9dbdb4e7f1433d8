// Stand-in for Minecraft's ItemNameBlockItem: a block item named as an item (seeds, berries).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class ItemNameBlockItem extends BlockItem {
    public ItemNameBlockItem(Block block, Properties props) { super(block, props); }

    @Override public String m_5524_() { return m_5671_(null); }
    @Override public String m_5671_(ItemStack stack) { net.minecraft.resources.ResourceLocation id = registryId(); return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_(); }
}
