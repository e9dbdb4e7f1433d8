package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks active Godspeed application and, once the speed effect is gone or weakened,
 * grants slowness II for 15 seconds so the phase ends.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class GodspeedEvents {

    private static final int SPEED_DURATION_TICKS = 600;   // 30 seconds
    private static final int SPEED_AMPLIFIER = 49;         // Speed 50
    private static final int SLOWNESS_DURATION_TICKS = 300; // 15 seconds
    private static final int SLOWNESS_AMPLIFIER = 1;       // Slowness II

    private static final Set<UUID> ACTIVE = new HashSet<>();

    public static void start(ServerPlayer player) {
        ModEffectStacking.grant(player,
                "godspeed_speed",
                new MobEffectInstance(MobEffects.f_19596_,
                        SPEED_DURATION_TICKS,
                        SPEED_AMPLIFIER));
        ACTIVE.add(player.m_20148_());
    }

    /**
     * Clears the tracker for a player who died so the tick handler doesn't fight.
     */
    public static void clearOnDeath(UUID playerId) {
        ACTIVE.remove(playerId);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!ACTIVE.contains(player.m_20148_())) return;

        MobEffectInstance speed = player.m_21124_(MobEffects.f_19596_);
        // The effect was removed or dropped below our amplifier. Kick off the slowness trailer.
        if (speed == null || speed.m_19564_() < SPEED_AMPLIFIER) {
            ACTIVE.remove(player.m_20148_());
            ModEffectStacking.grant(player,
                    "godspeed_wearoff_slowness",
                    new MobEffectInstance(MobEffects.f_19597_, SLOWNESS_DURATION_TICKS, SLOWNESS_AMPLIFIER));
        }
    }
}
