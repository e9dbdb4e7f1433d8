/*
 * Grants goldswands advancement criteria to real server players and remembers which advancements
 * each player has completed. award resolves goldswands:<id> from the server's advancement manager
 * on every call, and does nothing when any step along the way is missing. awardOnce consults
 * isDoneCached first, which keeps a per-UUID set in the shared DONE map. Those sets only ever
 * grow, so entries leave solely through forget and forgetAll.
 */
package com.allenia.goldswands.advancement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.FakePlayer;

/**
 * Thin helper for granting the mod's custom advancements.
 *
 * All calls here resolve the advancement from the server's advancement manager by
 * resource location.
 */
public final class ModAdvancements {

    private ModAdvancements() {}

    /**
     * Grant {@code goldswands:<advancementId>} criterion for {@code criterion} to
     * {@code victim}. No-op if the entity isn't a ServerPlayer or is a FakePlayer,
     * there is no server, or the advancement doesn't exist.
     */
    public static void award(Entity victim, String advancementId, String criterion) {
        if (!(victim instanceof ServerPlayer player)) return;
        if (player instanceof FakePlayer) return;
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        Advancement advancement = server.m_129889_()
            .m_136041_(new ResourceLocation("goldswands", advancementId));
        if (advancement == null) return;
        player.m_8960_().m_135988_(advancement, criterion);
    }

    /**
     * The ServerPlayer and FakePlayer checks repeat those in award, so the cache is never touched
     * for entities that award would ignore.
     */
    public static void awardOnce(Entity victim, String advancementId, String criterion) {
        if (!(victim instanceof ServerPlayer player)) return;
        if (player instanceof FakePlayer) return;
        if (isDoneCached(player, advancementId)) return;
        award(victim, advancementId, criterion);
    }

    public static boolean isDoneCached(ServerPlayer player, String advancementId) {
        // An empty set is created on the player's first lookup, even when the server below is
        // null, so every player queried keeps an entry until forget removes it.
        Set<String> done = DONE.computeIfAbsent(player.m_20148_(), u -> new HashSet<>());
        if (done.contains(advancementId)) return true;
        MinecraftServer server = player.m_20194_();
        if (server == null) return false;
        Advancement advancement = server.m_129889_()
            .m_136041_(new ResourceLocation("goldswands", advancementId));
        if (advancement == null) return false;
        // Only a completed result is stored. An incomplete one is looked up again on the next
        // call, while a stored id keeps returning true without reading progress again.
        if (player.m_8960_().m_135996_(advancement).m_8193_()) {
            done.add(advancementId);
            return true;
        }
        return false;
    }

    private static final Map<UUID, Set<String>> DONE = new HashMap<>();

    /** Evict a player's "already granted" cache (called on logout). */
    public static void forget(UUID player) {
        DONE.remove(player);
    }

    /** Drop the whole cache (called on server stopping). */
    public static void forgetAll() {
        DONE.clear();
    }

    /** Convenience for use when we have a {@code Player} (may be ServerPlayer). */
    public static void award(Player player, String advancementId, String criterion) {
        // The cast selects the Entity overload; without it, this call would resolve to this same
        // method and recurse without end.
        award((Entity) player, advancementId, criterion);
    }
}
