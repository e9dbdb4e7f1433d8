// Stand-in for Minecraft's MobEffectUtil: the dig-speed helpers.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public final class MobEffectUtil {
    public static boolean m_19584_(LivingEntity entity) { return entity.m_21023_(MobEffects.f_19598_) || entity.m_21023_(MobEffects.f_19592_); }

    public static int m_19586_(LivingEntity entity) {
        int haste = entity.m_21023_(MobEffects.f_19598_) ? entity.m_21124_(MobEffects.f_19598_).m_19564_() : 0;
        int conduit = entity.m_21023_(MobEffects.f_19592_) ? entity.m_21124_(MobEffects.f_19592_).m_19564_() : 0;
        return Math.max(haste, conduit);
    }
}
