/*
 * start writes an end time into the player's persisted tag. The server-side end-of-tick handler
 * then reads that tag each tick, and the first time game time reaches the end it removes the key,
 * sets health to 1 and plays a sound. resetOnDeath removes the key without those steps, so a
 * player who dies during the window is not set to 1 HP afterwards. The key being present is the
 * only record that a window is running.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.spells.CursedSteelState;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tick handler for False Immortality.
 * On cast the player is healed to full and granted the invulnerability and limitless mana
 * effects, and the end time is stored in persisted NBT. When the window ends the player
 * is left at 1 HP.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class FalseImmortalityEvents {

    private static final String ACTIVE_END_TAG = "GoldswandsFalseImmortalityActiveEnd";

    /**
     * Both effects last exactly this many ticks, while the stored end time uses the scaled value,
     * so the effects and the 1 HP step can fall on different ticks when scaling changes the
     * number.
     */
    private static final int DURATION_TICKS = 160; // 8 seconds

    public static void start(ServerLevel level, Player player) {
        // Heal to full on cast
        player.m_21153_(player.m_21233_());

        ModEffectStacking.grant(player, "false_immortality_invulnerable",
                new MobEffectInstance(ModEffects.REALITY_INVULNERABLE.get(), DURATION_TICKS, 0, false, true, true));
        ModEffectStacking.grant(player, "false_immortality_limitless_mana",
                new MobEffectInstance(ModEffects.REALITY_LIMITLESS_MANA.get(), DURATION_TICKS, 0, false, true, true));

        // Example: a cast at game time 1000 with scaleDuration returning 160 stores an end of
        // 1160.
        long activeEnd = level.m_46467_() + CursedSteelState.scaleDuration(DURATION_TICKS);
        CompoundTag persisted = getPersisted(player);
        persisted.m_128356_(ACTIVE_END_TAG, activeEnd);
        // The compound is put back under its key so that a tag that was missing before is attached
        // to the persistent data and keeps the new value.
        savePersisted(player, persisted);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12513_, SoundSource.PLAYERS, 1.5f, 1.0f);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        CompoundTag persisted = getPersisted(player);
        // Without a stored end there is no window to finish, so the tick does nothing.
        if (!persisted.m_128441_(ACTIVE_END_TAG)) return;

        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        long activeEnd = persisted.m_128454_(ACTIVE_END_TAG);

        // The >= closes the window on the end tick itself. Removing the key before setting health
        // means the 1 HP step runs once per cast.
        if (now >= activeEnd) {
            persisted.m_128473_(ACTIVE_END_TAG);
            savePersisted(player, persisted);
            player.m_21153_(1.0f);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_215762_, SoundSource.PLAYERS, 1.0f, 0.6f);
        }
    }

    /** Call on player death to clear the active window without finalizing the HP/sound. */
    public static void resetOnDeath(Player player) {
        CompoundTag persisted = getPersisted(player);
        if (persisted.m_128441_(ACTIVE_END_TAG)) {
            persisted.m_128473_(ACTIVE_END_TAG);
            savePersisted(player, persisted);
        }
    }

    private static CompoundTag getPersisted(Player player) {
        return player.getPersistentData().m_128469_("PlayerPersisted");
    }

    private static void savePersisted(Player player, CompoundTag persisted) {
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }
}
