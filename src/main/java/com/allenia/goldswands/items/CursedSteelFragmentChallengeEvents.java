/*
 * Tracks the "wear your prison" challenge per Dracosis by boss UUID. A spawn records each full-set
 * wearer's armor stacks in TRACKED and starts an empty TAUNTED set. Each server tick drops
 * witnesses who went offline, died or changed a piece, and marks nullified witnesses as taunted
 * using CursedSteelDracosisNullifier's flag. The boss's death removes both records and awards the
 * advancement to the witnesses who remain and were taunted. A player death or the boss leaving the
 * level cuts tracking short.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.entity.DracosisEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Tracks the "wear your prison" challenge.
 * <p>
 * When a Dracosis spawns, every living player in that level wearing the full Cursed Steel set is
 * recorded together with the exact armor stacks they wear. A player drops out on going offline,
 * dying, or changing any piece. Players who were nullified by
 * {@link CursedSteelDracosisNullifier} during the fight are remembered as taunted; if such a
 * player still wears the same pieces when that Dracosis dies, they get the advancement.
 *
 * @see com.allenia.goldswands.advancement.ModAdvancements
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class CursedSteelFragmentChallengeEvents {

    /**
     * The slot order must match between recording in onEntityJoin and comparing in stillWearing,
     * since both index by position.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    private CursedSteelFragmentChallengeEvents() {}

    /** Dracosis UUID -> tracked player UUID -> the armor stacks worn when he spawned. */
    private static final Map<java.util.UUID, Map<java.util.UUID, ItemStack[]>> TRACKED = new HashMap<>();

    /** Dracosis UUID -> tracked players who have been nullified during that fight. */
    private static final Map<java.util.UUID, Set<java.util.UUID>> TAUNTED = new HashMap<>();

    /**
     * When a Dracosis spawns, records every living player in the level wearing the full
     * Cursed Steel set along with the stacks they wear.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        // Entities loaded from a save don't start a new fight
        if (event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof DracosisEntity boss)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // Built fresh for each spawn; an empty map still starts a fight record that tracks nobody.
        Map<java.util.UUID, ItemStack[]> witnesses = new HashMap<>();
        for (ServerPlayer witness : level.m_6907_()) {
            if (!witness.m_6084_()) continue;
            if (!CursedSteelArmorEvents.hasFullSet(witness)) continue;

            ItemStack[] armor = new ItemStack[ARMOR_SLOTS.length];
            for (int i = 0; i < ARMOR_SLOTS.length; i++) {
                // The array keeps whatever each slot returned at spawn; stillWearing later
                // compares these by reference.
                armor[i] = witness.m_6844_(ARMOR_SLOTS[i]);
            }
            witnesses.put(witness.m_20148_(), armor);
        }

        // A repeated join for the same boss UUID replaces both records, starting the fight over.
        TRACKED.put(boss.m_20148_(), witnesses);
        TAUNTED.put(boss.m_20148_(), new HashSet<>());
    }

    /**
     * Each tick, drops tracked players who are offline or no longer wear the same pieces, and
     * marks those currently nullified as taunted.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Skips the server lookup when no fight is tracked.
        if (TRACKED.isEmpty()) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (Map.Entry<java.util.UUID, Map<java.util.UUID, ItemStack[]>> fight : TRACKED.entrySet()) {
            // computeIfAbsent ensures a taunted set exists for every tracked fight before
            // witnesses are added to it.
            Set<java.util.UUID> heard = TAUNTED.computeIfAbsent(fight.getKey(), unused -> new HashSet<>());

            Iterator<Map.Entry<java.util.UUID, ItemStack[]>> witnesses = fight.getValue().entrySet().iterator();
            while (witnesses.hasNext()) {
                Map.Entry<java.util.UUID, ItemStack[]> witness = witnesses.next();
                ServerPlayer player = server.m_6846_().m_11259_(witness.getKey());

                if (player == null || !stillWearing(player, witness.getValue())) {
                    // Offline, dead, or no longer wearing the same pieces
                    witnesses.remove();
                    // Dropping out also loses any earlier taunt credit.
                    heard.remove(witness.getKey());
                    continue;
                }

                // Because the nullifier only updates its flag on its scan interval, a brief
                // nullification still registers as long as the flag was set during some tick.
                if (CursedSteelDracosisNullifier.isNullified(player)) {
                    heard.add(witness.getKey());
                }
            }
        }
    }

    /**
     * A dying player drops out of every tracked fight. When a tracked Dracosis dies, every
     * player still wearing the same pieces who was taunted (or is nullified right now) gets the
     * advancement.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // A cancelled death neither removes a player nor ends a fight.
        if (event.isCanceled()) return;

        if (event.getEntity().m_9236_().m_5776_()) return;

        // A dead player is out of every fight in progress
        if (event.getEntity() instanceof Player player) {
            // The player is removed from every fight's witnesses. Their taunted entries remain,
            // but without a witness entry they can no longer be awarded.
            for (Map<java.util.UUID, ItemStack[]> witnesses : TRACKED.values()) {
                witnesses.remove(player.m_20148_());
            }
            return;
        }

        if (!(event.getEntity() instanceof DracosisEntity boss)) return;

        // Both records are removed before any awards, so the same death cannot award twice.
        Map<java.util.UUID, ItemStack[]> witnesses = TRACKED.remove(boss.m_20148_());
        Set<java.util.UUID> heard = TAUNTED.remove(boss.m_20148_());
        if (witnesses == null) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (Map.Entry<java.util.UUID, ItemStack[]> witness : witnesses.entrySet()) {
            ServerPlayer player = server.m_6846_().m_11259_(witness.getKey());
            if (player == null || !stillWearing(player, witness.getValue())) continue;

            // && binds tighter than ||, so this reads as (taunted during the fight) or (nullified
            // right now).
            boolean wasTaunted = heard != null && heard.contains(witness.getKey())
                    || CursedSteelDracosisNullifier.isNullified(player);
            if (wasTaunted) {
                ModAdvancements.award(player, "wear_your_prison", "kept_his_armor_on");
            }
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        // Once the records are gone, a later death event for this boss finds none and awards
        // nothing.
        if (!(event.getEntity() instanceof DracosisEntity boss)) return;

        // Removal or unloading ends tracking for this fight
        TRACKED.remove(boss.m_20148_());
        TAUNTED.remove(boss.m_20148_());
    }

    /**
     * Both halves of the condition have to hold: the same stack in every armor slot as when
     * recorded, and still on a living player.
     */
    private static boolean stillWearing(ServerPlayer player, ItemStack[] witnessed) {
        // A dead player fails before any slot is checked.
        if (!player.m_6084_()) return false;
        for (int i = 0; i < ARMOR_SLOTS.length; i++) {
            // This compares references, so swapping in an identical copy of a piece counts as a
            // change.
            if (player.m_6844_(ARMOR_SLOTS[i]) != witnessed[i]) return false;
        }
        return true;
    }
}
