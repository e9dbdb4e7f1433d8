// Stand-in for Minecraft's BookItem: the plain book; enchantable when alone, with enchantability 1.
package net.minecraft.world.item;

public class BookItem extends Item {
    public BookItem(Properties props) { super(props); }

    @Override public boolean isEnchantable(ItemStack stack) { return stack.m_41613_() == 1; }
    @Override public int getEnchantmentValue() { return 1; }
}
