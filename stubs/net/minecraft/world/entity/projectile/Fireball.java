// Stand-in for Minecraft's Fireball: a hurting projectile that shows a fire charge.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Fireball extends AbstractHurtingProjectile implements ItemSupplier {
    public Fireball(EntityType<? extends Fireball> type, Level level) { super(type, level); }
    public Fireball(EntityType<? extends Fireball> type, double x, double y, double z, double dx, double dy, double dz, Level level) { super(type, x, y, z, dx, dy, dz, level); }
    public Fireball(EntityType<? extends Fireball> type, LivingEntity shooter, double dx, double dy, double dz, Level level) { super(type, shooter, dx, dy, dz, level); }

    /**
     * Always a new fire charge, unlike Minecraft's Fireball, which shows its synced item stack
     * when one is set.
     */
    @Override public ItemStack m_7846_() { return new ItemStack(net.minecraft.world.item.Items.f_42613_); }
}
