package com.allenia.goldswands.items;

import com.allenia.goldswands.spells.CursedSteelState;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-tick subscriber that keeps exempted mobs from targeting a given player
 * until the exemption expires.
 *
 * <p>Each tick, mobs still alive and within their exemption window have their target
 * cleared if it is the exempted player; dead mobs and expired exemptions are dropped.
 * The loop does nothing while no exemptions exist.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class OpticBlightEvents {

    private record Exemption(UUID playerId, long endTick) {}

    // WeakHashMap so that a Mob no longer referenced elsewhere is released
    // automatically and its entry disappears.
    private static final Map<Mob, Exemption> EXEMPTIONS = new WeakHashMap<>();

    public static void exempt(Mob mob, Player player, long now, int durationTicks) {
        EXEMPTIONS.put(mob, new Exemption(
                player.m_20148_(),
                now + CursedSteelState.scaleDuration(durationTicks)));
        if (mob.m_5448_() == player) mob.m_6710_(null);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (EXEMPTIONS.isEmpty()) return;
        EXEMPTIONS.entrySet().removeIf(entry -> {
            Mob mob = entry.getKey();
            Exemption ex = entry.getValue();
            if (!mob.m_6084_() || mob.m_9236_().m_46467_() >= ex.endTick()) return true;
            LivingEntity target = mob.m_5448_();
            if (target != null && target.m_20148_().equals(ex.playerId())) {
                mob.m_6710_(null);
            }
            return false;
        });
    }
}
