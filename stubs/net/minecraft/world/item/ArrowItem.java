// Stand-in for Minecraft's ArrowItem: ammo that makes an Arrow entity; infinite under Infinity for the plain arrow.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

public class ArrowItem extends Item {
    public ArrowItem(Properties props) { super(props); }

    public AbstractArrow m_6394_(Level level, ItemStack ammo, LivingEntity shooter) { return createArrow(level, ammo, shooter); }
    public AbstractArrow createArrow(Level level, ItemStack ammo, LivingEntity shooter) {
        Arrow arrow = new Arrow(level, shooter);
        arrow.m_36878_(ammo);
        return arrow;
    }
    public boolean isInfinite(ItemStack ammo, ItemStack bow, Player player) {
        int infinity = EnchantmentHelper.m_44843_(Enchantments.f_44952_, bow);
        // Also needs this to be the plain arrow item itself, where Forge only checks the class is
        // exactly ArrowItem.
        return infinity > 0 && this.getClass() == ArrowItem.class && this == Items.f_42412_;
    }
}
