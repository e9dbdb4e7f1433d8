/*
 * Strips the Haste and Mining Fatigue multipliers out of the speed already in the break-speed
 * event, then rebuilds it after Haste has cancelled fatigue and Stone Joints levels. The same two
 * curves, fatigueFactor and hasteFactor, are used both to divide the old factors out and to
 * multiply the new ones back in. Stone Joints uses the fatigue curve for its own levels.
 */
package com.allenia.goldswands.effects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Recomputes break speed when Stone Joints or Mining Fatigue is active:
 * every two Haste levels cancel one level of Mining Fatigue first, then one
 * level of Stone Joints; cancelled Haste levels no longer speed up mining.
 * Stone Joints slows mining like Mining Fatigue of the same level.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class StoneJointsMiningEvents {
    private StoneJointsMiningEvents() {}

    /**
     * Maps a fatigue level to a speed multiplier: levels 0 to 3 have fixed values, and level 4 or
     * more, or any negative level, falls to the default.
     */
    static float fatigueFactor(int levels) {
        float f;
        switch (levels) {
            case 0: {
                f = 1f;
                break;
            }
            case 1: {
                f = 0.3f;
                break;
            }
            case 2: {
                f = 0.09f;
                break;
            }
            case 3: {
                f = 0.0027f;
                break;
            }
            default: {
                f = 0.00081f;
                break;
            }
        }
        return f;
    }

    /**
     * Adds 20% per level, so Haste II gives 1.4; zero levels gives 1, which leaves the speed
     * unchanged.
     */
    static float hasteFactor(int levels) {
        return 1f + levels * 0.2f;
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        MobEffectInstance joints = player.m_21124_(ModEffects.STONE_JOINTS.get());
        MobEffectInstance fatigue = player.m_21124_(MobEffects.f_19599_);
        // With neither slowing effect present, the speed is left exactly as the event has it.
        if (joints == null && fatigue == null) {
            return;
        }
        // Levels are amplifiers plus one, so a missing effect counts as level 0 and never goes
        // through a divide or a cut.
        int haste = MobEffectUtil.m_19584_(player) ? MobEffectUtil.m_19586_(player) + 1 : 0;
        int mf = fatigue == null ? 0 : fatigue.m_19564_() + 1;
        int sj = joints == null ? 0 : joints.m_19564_() + 1;
        // the speed with the vanilla haste and fatigue factors taken out
        float base = event.getNewSpeed() / StoneJointsMiningEvents.hasteFactor(haste) / StoneJointsMiningEvents.fatigueFactor(mf);
        // two Haste levels cancel one level of Mining Fatigue, then of Stone Joints
        int cancel = haste / 2;
        // Mining Fatigue is cancelled first, and only the remaining cancel budget reaches Stone
        // Joints. With haste 5, mf 1 and sj 3, cancel is 2, mfCut is 1 and sjCut is 1.
        int mfCut = Math.min(mf, cancel);
        mf -= mfCut;
        cancel -= mfCut;
        int sjCut = Math.min(sj, cancel);
        sj -= sjCut;
        // Only the Haste pairs that were used count as spent, so an odd level or an unused pair
        // still speeds mining. In the example, 5 - 2*2 leaves 1, giving base * 1.2 * 1 * 0.09.
        int hasteLeft = haste - 2 * (mfCut + sjCut);
        event.setNewSpeed(base * StoneJointsMiningEvents.hasteFactor(hasteLeft) * StoneJointsMiningEvents.fatigueFactor(mf)
                * StoneJointsMiningEvents.fatigueFactor(sj));
    }
}
