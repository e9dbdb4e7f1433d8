/*
 * Keeps a Soaked Sprint window as an absolute game-time end stored in the player's persisted tag:
 * apply writes it, and isActive and the tick handler compare the current game time against it.
 * While the window, or a soul-borrowed copy of the buff, lasts, each server tick regrants short
 * speed and water effects to the player's body and cancels the push of flowing water.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.spells.CursedSteelState;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side listener for Soaked Sprint: during the timed window started by
 * {@link #apply}, grants Speed IV while in water or rain, and Dolphin's Grace
 * while in water. Checked every tick.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class SoakedSprintEvents {

    private static final String ACTIVE_UNTIL_TAG = "GoldswandsSoakedSprintUntil";
    private static final int DURATION_TICKS = 20 * 60 * 5; // 5 minutes
    /**
     * Each grant lasts 40 ticks and is renewed every tick, so the effects fade about 2 seconds
     * after the body leaves water or rain, or after the window ends.
     */
    private static final int EFFECT_REFRESH_TICKS = 40; // effect length, regranted while the conditions hold

    /**
     * Replaces any earlier end time rather than extending it; the 6000-tick base goes through
     * CursedSteelState.scaleDuration first.
     */
    public static void apply(Player player) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        persisted.m_128356_(ACTIVE_UNTIL_TAG, player.m_9236_().m_46467_()
                + CursedSteelState.scaleDuration(DURATION_TICKS));
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11917_, player.m_5720_(), 1.0f, 1.0f);
    }

    /**
     * A player who never cast has no stored value, which reads as 0, so at any positive game time
     * they are inactive.
     */
    public static boolean isActive(Player player, long gameTime) {
        return gameTime < player.getPersistentData().m_128469_("PlayerPersisted").m_128454_(ACTIVE_UNTIL_TAG);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;

        long activeUntil = player.getPersistentData().m_128469_("PlayerPersisted")
                .m_128454_(ACTIVE_UNTIL_TAG);
        // A soul-borrowed copy of the buff also keeps it running.
        if (player.m_9236_().m_46467_() >= activeUntil && !SoulBorrowedBuffs.has(player, "soaked_sprint")) return;

        // The effects and the water, rain and fluid checks all use the body returned by
        // MageEntity.bodyOf, while the lookups go through the player's level.
        LivingEntity body = MageEntity.bodyOf(player);
        boolean inWater = body.m_20069_();
        boolean raining = player.m_9236_().m_46758_(body.m_20183_());
        if (inWater || raining) {
            ModEffectStacking.grant(body, "soaked_sprint_speed",
                    new MobEffectInstance(MobEffects.f_19596_, EFFECT_REFRESH_TICKS, 3));
        }

        if (inWater) {
            ModEffectStacking.grant(body, "soaked_sprint_dolphins_grace", new MobEffectInstance(MobEffects.f_19593_, EFFECT_REFRESH_TICKS, 0));
            // Counteract the push of flowing water, scaled to the fluid's motion scale.
            BlockPos feet = body.m_20183_();
            FluidState fluid = player.m_9236_().m_6425_(feet);
            if (!fluid.m_76178_()) {
                Vec3 flow = fluid.m_76179_(player.m_9236_(), feet);
                // Near-zero flow is skipped. Otherwise the flow vector times the body's fluid
                // motion scale is subtracted from the body's velocity, offsetting the current's
                // push.
                if (flow.m_82556_() > 1.0e-7D) {
                    double scale = body.getFluidMotionScale(fluid.getFluidType());
                    body.m_20256_(body.m_20184_().m_82546_(flow.m_82490_(scale)));
                }
            }
        }
    }
}
