/*
 * Using this item on a young ageable mob grows it. On the server it sets the mob's age to 0, uses
 * up one item unless a player ability flag is set, and plays a sound; on the client it only draws
 * particles. Any other target passes.
 */
package com.allenia.goldswands.items;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class DragonBonemealItem extends Item {

    public DragonBonemealItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Adults and non-ageable entities fall through to PASS, so normal interaction still runs.
        if (target instanceof AgeableMob ageable && ageable.m_6162_()) {
            Level level = player.m_9236_();
            if (!level.m_5776_()) {
                ageable.m_146762_(0);
                if (!player.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_144074_, SoundSource.PLAYERS, 1.0f, 1.0f);
            } else {
                // Draws fifteen particles at the target's position raised by 0.5, all with zero
                // velocity.
                for (int i = 0; i < 15; i++) {
                    level.m_7106_(ParticleTypes.f_123748_,
                            target.m_20185_(), target.m_20186_() + 0.5,
                            target.m_20189_(), 0, 0, 0);
                }
            }
            // Both sides return the same call, with the client-side flag telling the two results
            // apart.
            return InteractionResult.m_19078_(level.m_5776_());
        }
        return InteractionResult.PASS;
    }
}
