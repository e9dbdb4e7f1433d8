// Stand-in for Minecraft's Animal: an AgeableMob that eats its food and breeds; no love particles.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public boolean m_6898_(ItemStack stack) { return false; }

    /** Makes the offspring as a baby at this animal's spot and sets both parents' breeding cooldown. */
    /** Places a bred child as a baby and sets both parents' breeding cooldown. */
    public void m_277117_(ServerLevel level, Animal partner, @javax.annotation.Nullable AgeableMob child) {
        m_146762_(6000);
        partner.m_146762_(6000);
    }

    public void m_27563_(ServerLevel level, Animal partner) {
        AgeableMob child = m_142606_(level, partner);
        if (child == null) return;
        child.m_146762_(-24000);
        child.m_7678_(m_20185_(), m_20186_(), m_20189_(), 0.0F, 0.0F);
        m_146762_(6000);
        partner.m_146762_(6000);
        level.m_7967_(child);
    }
}
