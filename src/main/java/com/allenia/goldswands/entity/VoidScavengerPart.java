/*
 * Defines one sized hitbox piece of a VoidScavengerEntity. Its EntityDimensions are fixed at
 * construction and returned for every pose, and it stores and saves nothing. Damage, m_142340_ and
 * m_7306_ all defer to the parent, so a hit on any part counts as a hit on the scavenger.
 */
package com.allenia.goldswands.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.entity.PartEntity;

public class VoidScavengerPart extends PartEntity<VoidScavengerEntity> {
    public final String name;
    private final EntityDimensions size;

    public VoidScavengerPart(VoidScavengerEntity parent, String name, float width, float height) {
        super(parent);
        this.name = name;
        this.size = EntityDimensions.m_20395_(width, height);
        // m_6210_ must run after size is assigned, because m_6972_ returns size.
        m_6210_();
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
    public boolean m_142391_() {
        return false;
    }

    @Override
    public ItemStack m_142340_() {
        return getParent().m_142340_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return size;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Sources that this part's m_6673_ rejects are dropped before they reach the parent.
        return !m_6673_(source) && getParent().m_6469_(source, amount);
    }

    @Override
    public boolean m_7306_(Entity entity) {
        return this == entity || getParent() == entity;
    }
}
