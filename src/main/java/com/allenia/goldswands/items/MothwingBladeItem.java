/*
 * A netherite-tier sword. On the server, each hit rolls a 20% chance to give the target a 40-tick
 * effect with the attacker as its source, then spawns particles around the target's upper body.
 * The parent SwordItem hit handling runs either way.
 */
package com.allenia.goldswands.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A netherite-tier sword with a 20% chance on hit to briefly afflict its target with an effect. */
public class MothwingBladeItem extends SwordItem {

    public MothwingBladeItem() {
        // Passes 3 and -2.4f to SwordItem as the damage and speed modifiers on top of the
        // NETHERITE tier.
        super(Tiers.NETHERITE, 3, -2.4f, new Properties().m_41486_().m_41497_(Rarity.RARE));
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // A float draw below 0.20 triggers; the m_5776_ check keeps the roll, the effect and the
        // particles off the side where it is true.
        if (!attacker.m_9236_().m_5776_() && attacker.m_217043_().m_188501_() < 0.20F) {
            target.m_147207_(new MobEffectInstance(MobEffects.f_19610_, 40, 0), attacker);
            if (attacker.m_9236_() instanceof ServerLevel serverLevel) {
                // Spawned at 70% of the target's height, 20 particles with 0.3 spread on each
                // axis.
                serverLevel.m_8767_(ParticleTypes.f_123790_,
                        target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.7D, target.m_20189_(),
                        20, 0.3D, 0.3D, 0.3D, 0.02D);
            }
        }
        // Called whether or not the effect triggered, so the parent's hit result and its own side
        // effects are unchanged.
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.mothwing_blade.desc").m_130940_(ChatFormatting.GRAY));
    }
}
