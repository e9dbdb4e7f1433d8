// Stand-in for Minecraft's ThrownPotion: a plain ThrowableItemProjectile; its landing effect is not rebuilt.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class ThrownPotion extends ThrowableItemProjectile {
    private static final EntityType<ThrownPotion> TYPE = EntityType.Builder.<ThrownPotion>m_20704_(ThrownPotion::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("potion");

    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) { super(type, level); }
    public ThrownPotion(Level level, LivingEntity shooter) { super(TYPE, shooter, level); }

    /**
     * The gravity stays at the inherited 0.03 here, while the game's thrown potion falls by 0.05
     * each tick.
     */
    @Override protected Item m_7881_() { return net.minecraft.world.item.Items.f_42736_; }
}
