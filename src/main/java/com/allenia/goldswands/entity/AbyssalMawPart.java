package com.allenia.goldswands.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.entity.PartEntity;

/**
 * One hitbox of an {@link AbyssalMawEntity}: a mantle part (limb -1) or a segment of tentacle
 * {@code limb}. The maw places it every tick; a hit on a mantle part is a hit on the body, a hit
 * on a segment goes to that tentacle through {@link AbyssalMawEntity#hurtTentacle}.
 */
public class AbyssalMawPart extends PartEntity<AbyssalMawEntity> {

    public final AbyssalMawEntity maw;
    /** The tentacle this segment belongs to, or -1 for a mantle part. */
    public final int limb;
    private final EntityDimensions size;

    public AbyssalMawPart(AbyssalMawEntity maw, int limb, float width, float height) {
        super(maw);
        this.maw = maw;
        this.limb = limb;
        this.size = EntityDimensions.m_20395_(width, height);
        this.m_6210_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public ItemStack m_142340_() {
        return maw.m_142340_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        return limb < 0 ? maw.m_6469_(source, amount) : maw.hurtTentacle(limb, source, amount);
    }

    @Override
    public boolean m_7306_(Entity other) {
        return this == other || maw == other;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return size;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }
}
