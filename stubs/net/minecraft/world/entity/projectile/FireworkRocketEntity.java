// Stand-in for Minecraft's FireworkRocketEntity: rises for its flight time and goes away; no boosting of gliders, sparks or explosion damage.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Projectile implements ItemSupplier {
    private static final EntityType<FireworkRocketEntity> TYPE = EntityType.Builder.<FireworkRocketEntity>m_20704_(FireworkRocketEntity::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("firework_rocket");
    private ItemStack stack = ItemStack.f_41583_;
    private int life, lifetime;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) { super(type, level); }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(TYPE, level);
        m_6034_(x, y, z);
        this.stack = stack.m_41777_();
        int flight = 1;
        CompoundTag fireworks = stack.m_41737_("Fireworks");
        if (fireworks != null) flight += fireworks.m_128445_("Flight");
        m_20334_(f_19796_.m_216328_(0.0, 0.002297), 0.05, f_19796_.m_216328_(0.0, 0.002297));
        lifetime = 10 * flight + f_19796_.m_188503_(6) + f_19796_.m_188503_(7);
    }

    /**
     * Gives the stored stack even when it is empty, unlike Minecraft, which then gives a new
     * firework rocket.
     */
    @Override public ItemStack m_7846_() { return stack; }

    /** Whether the rocket's stack carries explosions. */
    private boolean m_37079_() {
        CompoundTag fireworks = stack.m_41737_("Fireworks");
        return fireworks != null && !fireworks.m_128437_("Explosions", 10).isEmpty();
    }

    @Override public void m_8119_() {
        super.m_8119_();
        // Always 1.15, unlike Minecraft, which uses 1.0 after a horizontal collision.
        m_20256_(m_20184_().m_82542_(1.15, 1.0, 1.15).m_82520_(0.0, 0.04, 0.0));
        m_6478_(net.minecraft.world.entity.MoverType.SELF, m_20184_());
        if (++life > lifetime && !m_9236_().f_46443_) m_146870_();
    }
}
