// Stand-in for Minecraft's ProjectileWeaponItem: a weapon that shoots ammo matching its predicates (arrows by default).
package net.minecraft.world.item;

import java.util.function.Predicate;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

public abstract class ProjectileWeaponItem extends Item {
    public static final Predicate<ItemStack> f_43005_ = s -> s.m_41720_() instanceof ArrowItem;
    public static final Predicate<ItemStack> f_43006_ = f_43005_.or(s -> s.m_150930_(Items.f_42688_));

    public ProjectileWeaponItem(Properties props) { super(props); }

    public Predicate<ItemStack> m_6442_() { return m_6437_(); }
    public abstract Predicate<ItemStack> m_6437_();
    public abstract int m_6615_();

    /** The ammo held in either hand that this weapon accepts, or empty. */
    public static ItemStack m_43010_(LivingEntity entity, Predicate<ItemStack> accepted) {
        if (accepted.test(entity.m_21120_(InteractionHand.OFF_HAND))) return entity.m_21120_(InteractionHand.OFF_HAND);
        return accepted.test(entity.m_21120_(InteractionHand.MAIN_HAND)) ? entity.m_21120_(InteractionHand.MAIN_HAND) : ItemStack.f_41583_;
    }
    @Override public int getEnchantmentValue() { return 1; }
}
