/*
 * Keeps a saved map of status effects owed to players by UUID and hands them out when each player
 * next logs in. Callers queue effects through owe, which fetches the shared instance via get and
 * appends to that player's list. The login handler removes the whole list and grants each effect
 * through ModEffectStacking. load and m_7176_ convert the map to and from per-player compounds, so
 * debts last across restarts.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncWorldIdentityPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "goldswands")
public class DelayedMagicPendingEffects extends SavedData {
    /**
     * Storage key passed to get, so saved records are found only under this exact name.
     */
    private static final String ID = "goldswands_delayed_magic_pending";
    private static final String TAG_ENTRIES = "Pending";
    private static final String TAG_PLAYER = "Player";
    private static final String TAG_EFFECTS = "Effects";

    // Effects owed to players, applied on their next login and then cleared.
    private final Map<UUID, List<MobEffectInstance>> pending = new HashMap<>();

    /**
     * Fetches the stored instance named by ID, reading it with load or creating an empty one with
     * the constructor, and every public entry point goes through here.
     */
    private static DelayedMagicPendingEffects get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(DelayedMagicPendingEffects::load, DelayedMagicPendingEffects::new, ID);
    }

    public static void owe(ServerLevel level, UUID player, List<MobEffectInstance> effects) {
        // An empty list returns early, so the map never gains an entry with nothing owed.
        if (effects.isEmpty()) {
            return;
        }
        DelayedMagicPendingEffects data = get(level);
        // Appends rather than replaces, so calls before a login add up: owing two effects and then
        // one more leaves three queued.
        data.pending.computeIfAbsent(player, k -> new ArrayList<>()).addAll(effects);
        data.m_77762_();
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Sync this dimension's world identity to the client.
        ServerLevel level = player.m_284548_();
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncWorldIdentityPacket(WorldIdentitySavedData.get(level)));

        DelayedMagicPendingEffects data = get(level);
        // The list is taken out of the map before granting, so each owed effect is handed out at
        // most once.
        List<MobEffectInstance> owed = data.pending.remove(player.m_20148_());
        if (owed == null || owed.isEmpty()) {
            return;
        }
        data.m_77762_();
        for (int i = 0; i < owed.size(); i++) {
            // Each effect gets an id built from its index, so three owed effects use
            // delayed_magic_pending_0, _1 and _2, and each grant gets a fresh instance built from
            // the stored one.
            ModEffectStacking.grant(player, "delayed_magic_pending_" + i, new MobEffectInstance(owed.get(i)));
        }
    }

    private static DelayedMagicPendingEffects load(CompoundTag in) {
        DelayedMagicPendingEffects data = new DelayedMagicPendingEffects();
        ListTag entries = in.m_128437_(TAG_ENTRIES, 10);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.m_128728_(i);
            // An entry with no player UUID is skipped rather than failing the whole load.
            if (!entry.m_128403_(TAG_PLAYER)) {
                continue;
            }
            List<MobEffectInstance> effects = new ArrayList<>();
            ListTag list = entry.m_128437_(TAG_EFFECTS, 10);
            for (int j = 0; j < list.size(); j++) {
                MobEffectInstance effect = MobEffectInstance.m_19560_(list.m_128728_(j));
                // An effect that cannot be parsed comes back null and is dropped.
                if (effect != null) {
                    effects.add(effect);
                }
            }
            // A player whose effects all failed to parse gets no entry, so every stored list stays
            // non-empty.
            if (!effects.isEmpty()) {
                data.pending.put(entry.m_128342_(TAG_PLAYER), effects);
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag out) {
        ListTag entries = new ListTag();
        pending.forEach((player, effects) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_(TAG_PLAYER, player);
            ListTag list = new ListTag();
            for (MobEffectInstance effect : effects) {
                list.add(effect.m_19555_(new CompoundTag()));
            }
            entry.m_128365_(TAG_EFFECTS, list);
            entries.add(entry);
        });
        out.m_128365_(TAG_ENTRIES, entries);
        return out;
    }
}
