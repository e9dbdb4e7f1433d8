/*
 * Keeps a per-player on/off flag and an air counter in the player's persistent data, so both
 * survive across ticks. toggle flips the flag, seeds the counter and grants or revokes the
 * breathing effect. onPlayerTick then runs once per tick, in the END phase only: in water it holds
 * air at the full value, and out of water it drains the counter by one and deals 2.0 damage each
 * time the counter reaches -20.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class RebreatheEvents {

    private static final String ACTIVE_TAG = "GoldswandsRebreatheActive";
    // Our own air counter, used while the player is out of water.
    private static final String AIR_TAG = "GoldswandsRebreatheAir";

    public static boolean isActive(Player player) {
        return player.getPersistentData().m_128471_(ACTIVE_TAG);
    }

    public static void toggle(Player player) {
        boolean nowActive = !isActive(player);
        player.getPersistentData().m_128379_(ACTIVE_TAG, nowActive);

        if (nowActive) {
            // The counter is seeded with the same value the in-water branch treats as full, so the
            // first dry tick counts down from full instead of from a stale or zero value.
            player.getPersistentData().m_128405_(AIR_TAG, player.m_6062_());
            // Infinite, ambient water breathing without particles, granted through the stacking helper.
            ModEffectStacking.grant(player, "rebreathe_water_breathing",
                    new MobEffectInstance(MobEffects.f_19608_, -1, 0, true, false, true));
        } else {
            // The key string must match the one passed to grant above, or the helper will not
            // remove the same grant.
            ModEffectStacking.revoke(player, "rebreathe_water_breathing", MobEffects.f_19608_);
        }

        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11816_, player.m_5720_(), 1.0F, 1.0F);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;

        Player player = event.player;
        if (!isActive(player)) return;

        CompoundTag data = player.getPersistentData();

        if (player.m_204029_(FluidTags.f_13131_)) {
            // Underwater: keep air full.
            data.m_128405_(AIR_TAG, player.m_6062_());
            if (player.m_20146_() < player.m_6062_()) {
                player.m_20301_(player.m_6062_());
            }
        } else {
            // Out of water: count our own air down and hurt the player once it reaches -20.
            int air = data.m_128451_(AIR_TAG) - 1;
            data.m_128405_(AIR_TAG, air);
            player.m_20301_(air);
            if (air <= -20) {
                data.m_128405_(AIR_TAG, 0);
                player.m_20301_(0);
                player.m_6469_(player.m_269291_().m_269063_(), 2.0F);
            }
        }
    }
}
