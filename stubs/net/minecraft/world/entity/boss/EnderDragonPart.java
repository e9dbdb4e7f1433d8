// Stand-in for Minecraft's EnderDragonPart: a named part of the dragon that hands hits to it.
package net.minecraft.world.entity.boss;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraftforge.entity.PartEntity;

public class EnderDragonPart extends PartEntity<EnderDragon> {
    public final EnderDragon f_31010_;
    public final String f_31011_;
    private final EntityDimensions size;

    public EnderDragonPart(EnderDragon dragon, String name, float width, float height) {
        super(dragon);
        this.f_31010_ = dragon;
        this.f_31011_ = name;
        this.size = EntityDimensions.m_20395_(width, height);
        m_20124_(Pose.STANDING);
    }

    @Override public boolean m_6087_() { return true; }
    @Override public boolean m_6469_(DamageSource source, float amount) { return !m_6673_(source) && f_31010_.m_31120_(this, source, amount); }
    @Override public boolean m_7306_(net.minecraft.world.entity.Entity other) { return this == other || f_31010_ == other; }
    @Override public EntityDimensions m_6972_(Pose pose) { return size; }
}
