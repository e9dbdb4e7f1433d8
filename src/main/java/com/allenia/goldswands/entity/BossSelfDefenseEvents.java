/*
 * When an entity joins a level where m_5776_() is false, an ElderGuardian gets a HurtByTargetGoal
 * at priority 0, added to the target selector reached through MobTargetSelectorAccessor.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.mixin.MobTargetSelectorAccessor;

import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Gives every {@code ElderGuardian} a top-priority {@code HurtByTargetGoal}
 * when it joins a server level, so it retaliates against its attackers.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class BossSelfDefenseEvents {
    private BossSelfDefenseEvents() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        // All other entities leave here unchanged.
        if (!(event.getEntity() instanceof ElderGuardian warden)) return;
        ((MobTargetSelectorAccessor) warden).goldswands$getTargetSelector()
            .m_25352_(0, new HurtByTargetGoal(warden));
    }
}
