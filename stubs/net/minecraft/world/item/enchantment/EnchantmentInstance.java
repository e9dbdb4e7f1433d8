// Stand-in for Minecraft's EnchantmentInstance: an enchantment with a level (weighted by its rarity).
package net.minecraft.world.item.enchantment;

public class EnchantmentInstance extends net.minecraft.util.random.WeightedEntry.IntrusiveBase {
    public final Enchantment f_44947_;
    public final int f_44948_;

    public EnchantmentInstance(Enchantment enchantment, int level) { super(enchantment.m_44699_().m_44716_()); this.f_44947_ = enchantment; this.f_44948_ = level; }

    public int weight() { return f_44947_.m_44699_().m_44716_(); }
}
