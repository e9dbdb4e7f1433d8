/*
 * Tracks a player's summoned air golems and removes them after a stretch without combat. summon
 * spawns three or six Shulkers tagged with the owner's UUID and stores their UUIDs, the
 * last-combat tick and a cleared cooldown in the player's persisted NBT. markCombat refreshes the
 * last-combat tick whenever a golem is damaged or fires a bullet. A once-per-second player tick
 * resolves the stored UUIDs to living golems and discards all of them after MELT_AFTER_TICKS
 * without combat; finalizeCleared then drops the ID list and starts the cooldown. Each state
 * change is pushed to the owning client with SyncAirGolemStatePacket.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncAirGolemStatePacket;
import com.allenia.goldswands.spells.CursedSteelState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "goldswands")
public class AirGolemEvents {

    /**
     * Owner UUID key, written to each golem's own persistent data. Its presence is what marks a
     * Shulker as an air golem for every handler in this class.
     */
    static final String OWNER_TAG = "GoldswandsAirGolemOwner";
    /**
     * These three keys live in the player's persisted compound: the golem UUIDs as strings, the
     * game tick of the last combat, and the game tick at which the cooldown ends.
     */
    private static final String IDS_TAG           = "GoldswandsAirGolemIds";
    private static final String LAST_COMBAT_TAG   = "GoldswandsAirGolemLastCombat";
    private static final String COOLDOWN_END_TAG  = "GoldswandsAirGolemCooldownEnd";

    /**
     * Both values are in game ticks at 20 per second. For example, combat at tick 1000 keeps
     * golems alive until tick 3400.
     */
    private static final int MELT_AFTER_TICKS    = 2400; // 2 real minutes of no combat
    private static final int COOLDOWN_TICKS      = 1200; // 1 real minute

    // ── Summoning ─────────────────────────────────────────────────

    public static void summon(ServerLevel level, Player player) {
        // Spawns the golems around the player, then overwrites the tracked ID list, stamps combat
        // as now and removes any cooldown, so the new batch starts a fresh idle window.
        long now     = level.m_46467_();
        ListTag  ids = new ListTag();
        // Cursed steel doubles the batch from three golems to six.
        int count    = CursedSteelState.isActiveFor(player) ? 6 : 3;

        for (int i = 0; i < count; i++) {
            Shulker golem = ModEntities.AIR_GOLEM.get().m_20615_(level);
            // A failed create skips that golem, so the stored list can hold fewer than count IDs.
            if (golem == null) continue;

            // nextDouble is in [0,1), so each offset falls in [-2,2) blocks. A draw of 0.9 gives
            // dx = 0.4 * 4 = 1.6.
            double dx = (player.m_217043_().m_188500_() - 0.5) * 4.0;
            double dz = (player.m_217043_().m_188500_() - 0.5) * 4.0;
            golem.m_7678_(
                    player.m_20185_() + dx,
                    player.m_20186_(),
                    player.m_20189_() + dz,
                    player.m_217043_().m_188501_() * 360f, 0f);

            // Persistence stops the golem from despawning by distance.
            golem.m_21530_();
            // Shulkers are themselves Enemy, so the target predicate below depends on this tag to
            // keep golems off each other.
            golem.getPersistentData().m_128362_(OWNER_TAG, player.m_20148_());
            // Target nearby hostile mobs, but never other air golems
            golem.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(golem, Mob.class, 10, true, false,
                    (e) -> e instanceof Enemy && !e.getPersistentData().m_128403_(OWNER_TAG)));
            level.m_7967_(golem);
            ids.add(StringTag.m_129297_(golem.m_20148_().toString()));
        }

        // The ID list is written after the loop, so it holds only golems that were actually
        // created.
        CompoundTag persisted = getPersisted(player);
        persisted.m_128365_(IDS_TAG, ids);
        persisted.m_128356_(LAST_COMBAT_TAG, now);
        persisted.m_128473_(COOLDOWN_END_TAG);
        savePersisted(player, persisted);
        // The client is told the golems are active until now + 2400 ticks, with no cooldown.
        syncState(player, true, now + MELT_AFTER_TICKS, 0L);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12416_, player.m_5720_(), 1f, 1f);
    }

    // ── State queries ─────────────────────────────────────────────

    /**
     * Returns true if any of the tracked air golems are still alive.
     * If none are left, clears the tracked IDs and starts the cooldown.
     */
    public static boolean hasLivingGolems(ServerLevel level, Player player) {
        CompoundTag persisted = getPersisted(player);
        List<Shulker> alive = resolveAlive(level, persisted);

        // Checking liveness has a side effect here: finalizeCleared runs, but it does its work
        // only once per batch because it removes IDS_TAG.
        if (alive.isEmpty()) {
            // All golems are gone — clean up IDs and ensure cooldown is running
            finalizeCleared(level, player, persisted);
        }
        return !alive.isEmpty();
    }

    /** Called when all golems are gone (expired or naturally despawned). */
    private static void finalizeCleared(ServerLevel level, Player player, CompoundTag persisted) {
        // Because of this guard, repeated calls do nothing after the first one. The first call
        // after a batch dies sets the cooldown, and later checks don't push it further out.
        if (!persisted.m_128441_(IDS_TAG)) return; // already cleaned up

        // For example, a batch cleared at tick 5000 gets a cooldown end of 6200.
        long cooldownEnd = level.m_46467_() + COOLDOWN_TICKS;
        persisted.m_128356_(COOLDOWN_END_TAG, cooldownEnd);
        persisted.m_128473_(IDS_TAG);
        savePersisted(player, persisted);
        syncState(player, false, 0L, cooldownEnd);
    }

    public static long getCooldownEnd(Player player) {
        // getLong yields 0 when no cooldown is stored, so callers see 0 both before the first
        // summon and after resetCooldown.
        return getPersisted(player).m_128454_(COOLDOWN_END_TAG);
    }

    public static void resetCooldown(Player player) {
        CompoundTag persisted = getPersisted(player);
        // A packet is sent only when there was a cooldown to remove.
        if (persisted.m_128441_(COOLDOWN_END_TAG)) {
            persisted.m_128473_(COOLDOWN_END_TAG);
            savePersisted(player, persisted);
            syncState(player, false, 0L, 0L);
        }
    }

    // ── Syncing ───────────────────────────────────────────────────

    private static void syncState(Player player, boolean active, long expireTick, long cooldownEnd) {
        // Players that aren't ServerPlayer are skipped without a packet.
        if (player instanceof ServerPlayer sp) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new SyncAirGolemStatePacket(active,
                            expireTick,
                            cooldownEnd));
        }
    }

    // ── Helpers ───────────────────────────────────────────────────

    private static List<Shulker> resolveAlive(ServerLevel level, CompoundTag persisted) {
        List<Shulker> alive = new ArrayList<>();
        if (!persisted.m_128441_(IDS_TAG)) return alive;
        ListTag ids = persisted.m_128437_(IDS_TAG, 8);
        for (int i = 0; i < ids.size(); i++) {
            UUID id;
            // An entry that doesn't parse as a UUID is skipped rather than failing the whole
            // lookup.
            try { id = UUID.fromString(ids.m_128778_(i)); }
            catch (IllegalArgumentException ignored) { continue; }
            // Any ID that findLoaded doesn't resolve to a living Shulker counts as gone. If none
            // resolve, the callers finalize the batch and start the cooldown.
            if (GolemUtil.findLoaded(level, id) instanceof Shulker s && s.m_6084_()) {
                alive.add(s);
            }
        }
        return alive;
    }

    private static CompoundTag getPersisted(Player p) {
        // getCompound returns a new, detached tag when the key is missing, so every writer must
        // call savePersisted for its changes to stick.
        return p.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
    }
    private static void savePersisted(Player p, CompoundTag tag) {
        p.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, tag);
    }

    // ── Events ────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Re-sync state on login
        boolean alive = hasLivingGolems(player.m_284548_(), player);
        CompoundTag persisted = getPersisted(player);
        // The expiry is rebuilt from the stored last-combat tick, so the client countdown matches
        // the server's idle check. Otherwise the stored cooldown end is sent: 0 if none is stored,
        // and possibly a tick already past.
        if (alive) {
            syncState(player, true, persisted.m_128454_(LAST_COMBAT_TAG) + MELT_AFTER_TICKS, 0L);
        } else {
            syncState(player, false, 0L, persisted.m_128454_(COOLDOWN_END_TAG));
        }
    }

    /** Every second: check if golems have been idle too long and melt them if so. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // These guards restrict the work to the end phase of server-side player ticks.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.f_19797_ % 20 != 0) return; // only process once per second

        ServerLevel level = player.m_284548_();
        CompoundTag persisted = getPersisted(player);
        if (!persisted.m_128441_(IDS_TAG)) return; // no active golems

        List<Shulker> alive = resolveAlive(level, persisted);
        if (alive.isEmpty()) {
            finalizeCleared(level, player, persisted);
            return;
        }

        long lastCombat = persisted.m_128454_(LAST_COMBAT_TAG);
        // For example, with last combat at 1000 and now at 3400, 2400 >= 2400, so the batch melts.
        // Because the check runs once per second, a melt can lag the threshold by up to 19 ticks.
        if (level.m_46467_() - lastCombat >= MELT_AFTER_TICKS) {
            // Melt all of them
            for (Shulker s : alive) s.m_146870_();
            // finalizeCleared runs after the discards, so the cooldown starts at the melt tick.
            finalizeCleared(level, player, persisted);
            player.m_213846_(Component.m_237113_("Air Golems have returned to the Aether"));
        }
    }

    /** Mark the owner as in combat whenever one of their air golems takes damage. */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Damage to a tagged Shulker from any source counts as combat.
        if (!(event.getEntity() instanceof Shulker s)) return;
        if (!s.getPersistentData().m_128403_(OWNER_TAG)) return;
        markCombat(s);
    }

    /** Catch ranged shots fired by air golems. */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Runs for every entity that joins a server level. Only bullets owned by a tagged Shulker
        // refresh combat, so a golem that keeps firing keeps its batch alive.
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof ShulkerBullet bullet
                && bullet.m_19749_() instanceof Shulker s
                && s.getPersistentData().m_128403_(OWNER_TAG)) {
            markCombat(s);
        }
    }

    private static void markCombat(Shulker golem) {
        if (!(golem.m_9236_() instanceof ServerLevel level)) return;
        if (!golem.getPersistentData().m_128403_(OWNER_TAG)) return;
        UUID ownerUUID = golem.getPersistentData().m_128342_(OWNER_TAG);
        // The owner is looked up among online players by the golem's stored UUID. If the owner is
        // offline, the last-combat tick isn't refreshed.
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerUUID);
        if (owner == null) return;

        long now = level.m_46467_();
        CompoundTag persisted = getPersisted(owner);
        persisted.m_128356_(LAST_COMBAT_TAG, now);
        savePersisted(owner, persisted);
        // Stamping now pushes the client expiry to now + 2400 and sends a cooldown of 0.
        syncState(owner, true, now + MELT_AFTER_TICKS, 0L);
    }
}
