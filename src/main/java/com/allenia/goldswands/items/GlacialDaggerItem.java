/*
 * Adds a free Elder Protection cast, with a chime, to a small share of the dagger's hits, then
 * lets the parent weapon handle the hit.
 */
package com.allenia.goldswands.items;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Glacial Dagger: a strike has a small chance to cast Elder Protection
 * for free.
 */
public class GlacialDaggerItem extends HolidayWeaponItem {
    /** Per-strike chance to also cast Elder Protection. */
    private static final float PROC_CHANCE = 0.01f;

    public GlacialDaggerItem() {
        super(6, 4.0f, 0.0f);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Only server-side hits by players can roll. At 0.01, about one strike in a hundred
        // triggers the cast.
        if (!attacker.m_9236_().m_5776_() && attacker instanceof Player player) {
            if (player.m_217043_().m_188501_() < PROC_CHANCE) {
                WaterTomeItem.castElderProtectionFree(player.m_9236_(), player);
                player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_11880_, SoundSource.PLAYERS, 0.6f, 1.6f);
            }
        }
        return super.m_7579_(stack, target, attacker);
    }
}
