/*
 * A sub-entity of TheVoidEntity with a square hitbox of a given size. It carries no data and saves
 * nothing. It passes the damage it receives to its parent, and its equality check treats the
 * parent as itself.
 */
package com.allenia.goldswands.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.entity.PartEntity;

public class TheVoidPart extends PartEntity<TheVoidEntity> {
    private final EntityDimensions size;

    public TheVoidPart(TheVoidEntity parent, float size) {
        super(parent);
        // The size is set before m_6210_ is called, because m_6972_ returns this field and would
        // be read before it was assigned otherwise.
        this.size = EntityDimensions.m_20395_(size, size);
        this.m_6210_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag nbt) {
    }

    @Override
    protected void m_7380_(CompoundTag nbt) {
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
        return ItemStack.f_41583_;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return this.size;
    }

    // Damage to a part is forwarded to the parent entity
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // When m_6673_ reports the source, the part refuses the hit and the parent is never
        // called. Otherwise the parent's own result is returned.
        return this.m_6673_(source) ? false : this.getParent().m_6469_(source, amount);
    }

    @Override
    public boolean m_7306_(Entity other) {
        return this == other || this.getParent() == other;
    }
}
