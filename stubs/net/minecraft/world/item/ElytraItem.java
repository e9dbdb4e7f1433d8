// Stand-in for Minecraft's ElytraItem: a chest-slot item usable while it has durability left, repaired with phantom membrane; no flight physics.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ElytraItem extends Item {
    public ElytraItem(Properties props) { super(props); }

    public static boolean m_41140_(ItemStack stack) { return stack.m_41773_() < stack.m_41776_() - 1; }
    @Override public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return repair.m_150930_(Items.f_42714_); }
    @Override public EquipmentSlot getEquipmentSlot(ItemStack stack) { return EquipmentSlot.CHEST; }
}
