// Stand-in for Minecraft's DyeableLeatherItem: colour kept in the stack's display.color tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public interface DyeableLeatherItem {
    int f_150924_ = 10511680;

    default boolean m_41113_(ItemStack stack) { CompoundTag d = stack.m_41737_("display"); return d != null && d.m_128425_("color", Tag.TAG_ANY_NUMERIC); }
    default int m_41121_(ItemStack stack) { CompoundTag d = stack.m_41737_("display"); return d != null && d.m_128425_("color", Tag.TAG_ANY_NUMERIC) ? d.m_128451_("color") : f_150924_; }
    default void m_41123_(ItemStack stack) { CompoundTag d = stack.m_41737_("display"); if (d != null && d.m_128441_("color")) d.m_128473_("color"); }
    default void m_41115_(ItemStack stack, int color) { stack.m_41698_("display").m_128405_("color", color); }
}
