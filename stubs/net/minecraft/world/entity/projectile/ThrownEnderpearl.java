// Stand-in for Minecraft's ThrownEnderpearl: a plain ThrowableItemProjectile; its landing effect is not rebuilt.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class ThrownEnderpearl extends ThrowableItemProjectile {
    private static final EntityType<ThrownEnderpearl> TYPE = EntityType.Builder.<ThrownEnderpearl>m_20704_(ThrownEnderpearl::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("enderpearl");

    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) { super(type, level); }
    public ThrownEnderpearl(Level level, LivingEntity shooter) { super(TYPE, shooter, level); }

    @Override protected Item m_7881_() { return net.minecraft.world.item.Items.f_42584_; }
}
