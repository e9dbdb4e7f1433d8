// Stand-in for Minecraft's Snowball: a plain ThrowableItemProjectile; its landing effect is not rebuilt.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class Snowball extends ThrowableItemProjectile {
    private static final EntityType<Snowball> TYPE = EntityType.Builder.<Snowball>m_20704_(Snowball::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("snowball");

    public Snowball(EntityType<? extends Snowball> type, Level level) { super(type, level); }
    public Snowball(Level level, LivingEntity shooter) { super(TYPE, shooter, level); }

    @Override protected Item m_7881_() { return net.minecraft.world.item.Items.f_42452_; }
}
