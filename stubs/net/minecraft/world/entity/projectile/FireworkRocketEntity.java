// Stand-in for Minecraft's FireworkRocketEntity: a projectile showing a firework stack; no flight boost or explosion effects.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Projectile implements ItemSupplier {
    private ItemStack stack = ItemStack.f_41583_;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) { super(type, level); }

    @Override public ItemStack m_7846_() { return stack; }
}
