// Stand-in for Minecraft's Animal: an AgeableMob that eats its food, falls in love (600 ticks) when an adult is fed it, and breeds; no love particles.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public boolean m_6898_(ItemStack stack) { return false; }

    /** Its food given to an adult that may breed uses one up (not in creative) and puts it in love. */
    @Override protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (m_6898_(stack) && !m_9236_().f_46443_ && m_146764_() == 0 && inLove <= 0) {
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            inLove = 600;
            return InteractionResult.SUCCESS;
        }
        return super.m_6071_(player, hand);
    }

    public boolean m_27593_() { return inLove > 0; }
    public boolean m_7848_(Animal other) { return other != this && other.getClass() == getClass() && m_27593_() && other.m_27593_(); }

    @Override public void m_8107_() {
        super.m_8107_();
        if (m_146764_() != 0) inLove = 0;
        if (inLove > 0) inLove--;
    }

    /** Sets both parents' breeding cooldown and ends their love. */
    public void m_277117_(ServerLevel level, Animal partner, @javax.annotation.Nullable AgeableMob child) {
        m_146762_(6000);
        partner.m_146762_(6000);
        inLove = 0;
        partner.inLove = 0;
    }

    public void m_27563_(ServerLevel level, Animal partner) {
        AgeableMob child = m_142606_(level, partner);
        if (child == null) return;
        child.m_146762_(-24000);
        child.m_7678_(m_20185_(), m_20186_(), m_20189_(), 0.0F, 0.0F);
        m_277117_(level, partner, child);
        level.m_7967_(child);
    }

    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("InLove", inLove); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); inLove = tag.m_128451_("InLove"); }
}
