// Stand-in for Minecraft's Arrow: a plain arrow that picks back up as an arrow item; tipped-arrow effects are not rebuilt.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    private static final EntityType<Arrow> TYPE = EntityType.Builder.<Arrow>m_20704_(Arrow::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("arrow");

    public Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }
    public Arrow(Level level, double x, double y, double z) { super(TYPE, x, y, z, level); }
    public Arrow(Level level, LivingEntity shooter) { super(TYPE, shooter, level); }

    public void m_36878_(ItemStack stack) {}

    @Override protected ItemStack m_7941_() { return new ItemStack(Items.f_42412_); }
}
