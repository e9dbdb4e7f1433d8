// Stand-in for Minecraft's TieredItem: an item made of a tool Tier (durability, enchantability, repair).
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Properties props) { super(props.m_41499_(tier.m_6609_())); this.tier = tier; }

    public Tier m_43314_() { return tier; }
    @Override public int getEnchantmentValue() { return tier.m_6601_(); }
    @Override public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return tier.m_6282_().test(repair) || super.isValidRepairItem(stack, repair); }
}
