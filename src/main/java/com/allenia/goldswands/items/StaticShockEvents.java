/*
 * Runs a timed static shock field around server players. start stores an end tick, a damage
 * multiplier and a true-damage flag in the player's "PlayerPersisted" tag, then syncs them to the
 * client. On each server END-phase tick, a player with their own timer or a borrowed
 * "static_shock" buff has nearby pistons and powerable blocks forced through a per-player
 * PoweredBlockTracker, and every tenth tick nearby living entities take damage. Once the timer
 * passes, finalizeWornOff swaps it for a cooldown, syncs and reverts forced blocks; resetCooldown
 * and releaseBorrowed revert them as well.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncStaticShockStatePacket;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.FalseGodState;
import com.allenia.goldswands.spells.ModDamageSources;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "goldswands")
public class StaticShockEvents {
    /**
     * These keys live inside the "PlayerPersisted" compound; the two end keys hold absolute
     * game-time ticks, and the presence of ACTIVE_END is what marks the player's own effect as
     * running.
     */
    private static final String ACTIVE_END_TAG = "GoldswandsStaticShockActiveEnd";
    private static final String COOLDOWN_END_TAG = "GoldswandsStaticShockCooldownEnd";
    private static final String DAMAGE_MULT_TAG = "GoldswandsStaticShockDamageMult";
    private static final String TRUE_DAMAGE_TAG = "GoldswandsStaticShockTrueDamage";
    private static final int DURATION_TICKS = 2400; // 2 minutes
    private static final int COOLDOWN_TICKS = 3600; // 3 minutes after worn off
    private static final double FIELD_RADIUS = 1.5;
    /**
     * The radius is 3 when m_20070_ is true for the player and 1.5 otherwise; both the block field
     * and the damage area use it.
     */
    private static double currentFieldRadius(Player player) {
        return player.m_20070_() ? 3 : 1.5;
    }
    /**
     * Adds one block of margin to the field radius (2.5 or 4), so the release distance sits beyond
     * the forcing distance.
     */
    private static double currentLeaveRadius(Player player) {
        return currentFieldRadius(player) + 1.0;
    }    private static final float DAMAGE = 1.0f;
    /**
     * Signal level used both to test and to force blocks.
     */
    private static final int POWER_LEVEL = 2;

    /**
     * Per-player trackers keyed by UUID; updatePoweredBlocks creates them on demand and
     * clearPoweredBlocks removes them and reverts what they forced.
     */
    private static final Map<UUID, PoweredBlockTracker> ACTIVE_POWERED = new HashMap<>();

    public static void start(ServerLevel level, Player player) {
        long now = level.m_46467_();
        // The length is CursedSteelState.scaleDuration of 2400 ticks, counted from the current
        // game time.
        long activeEnd = now + CursedSteelState.scaleDuration(DURATION_TICKS);
        CompoundTag persisted = getPersisted(player);
        persisted.m_128356_(ACTIVE_END_TAG, activeEnd);
        // Starting drops any pending cooldown, so the two timers are not stored together.
        persisted.m_128473_(COOLDOWN_END_TAG);
        // The multiplier is captured at cast time; onPlayerTick reads it only while the player's
        // own timer is present.
        persisted.m_128350_(DAMAGE_MULT_TAG, ModDamageSources.damageMultiplier() * CursedSteelState.damageFactorFor(player));
        persisted.m_128379_(TRUE_DAMAGE_TAG, FalseGodState.isActive(player)); // snapshot: persists even if False God wears off mid-effect
        savePersisted(player, persisted);
        syncState(player, true, activeEnd, 0);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12090_, player.m_5720_(), 0.6f, 1.6f);
    }

    public static boolean isActive(Player player, long now) {
        return now < getPersisted(player).m_128454_(ACTIVE_END_TAG);
    }

    public static long getCooldownEnd(Player player) {
        return getPersisted(player).m_128454_(COOLDOWN_END_TAG);
    }

    /**
     * Wipes the static shock active/cooldown timers and releases all blocks
     * powered by the field.
     */
    public static void resetCooldown(Player player) {
        CompoundTag persisted = getPersisted(player);
        // Returns early when neither timer exists, so no packet is sent and tracked blocks stay as
        // they are.
        if (!persisted.m_128441_(ACTIVE_END_TAG) && !persisted.m_128441_(COOLDOWN_END_TAG)) {
            return;
        }
        persisted.m_128473_(ACTIVE_END_TAG);
        persisted.m_128473_(COOLDOWN_END_TAG);
        savePersisted(player, persisted);
        syncState(player, false, 0, 0);
        clearPoweredBlocks(player);
    }

    public static void releaseBorrowed(Player player) {
        // Reverts forced blocks only when the player's own timer is absent; while it exists, the
        // field keeps them.
        if (!getPersisted(player).m_128441_(ACTIVE_END_TAG)) {
            clearPoweredBlocks(player);
        }
    }

    private static void finalizeWornOff(ServerLevel level, Player player, CompoundTag persisted) {
        // The 3600-tick cooldown is counted from the tick on which expiry is noticed, not from the
        // stored end tick.
        long cooldownEnd = level.m_46467_() + COOLDOWN_TICKS;
        persisted.m_128473_(ACTIVE_END_TAG);
        persisted.m_128356_(COOLDOWN_END_TAG, cooldownEnd);
        savePersisted(player, persisted);
        syncState(player, false, 0, cooldownEnd);
        clearPoweredBlocks(player);
    }

    /**
     * Blocks inside the field that can be powered: pistons or anything
     * RedstonePowerUtil knows how to force to POWER_LEVEL. Invisible Power
     * Sources are skipped.
     */
    private static Set<BlockPos> computePoweredPositions(ServerLevel level, Player player) {
        // A LinkedHashSet keeps the scan order and drops duplicates.
        Set<BlockPos> result = new LinkedHashSet<>();
        BlockPos center = player.m_20183_();
        double radius = currentFieldRadius(player);
        // With radius 1.5, r is 2, so 5x5x5 offsets are scanned; the sphere test keeps squared
        // distances up to 2.25, e.g. (1,1,0) at 2 but not (1,1,1) at 3.
        int r = (int) Math.ceil(radius);

        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60713_(ModBlocks.INVISIBLE_POWER_SOURCE.get())) continue;
                    // A non-null result from tryForcePowered counts the block as powerable; the
                    // returned value itself is not kept.
                    if (PistonForceUtil.isPiston(state) || RedstonePowerUtil.tryForcePowered(state, POWER_LEVEL) != null) {
                        result.add(pos.m_7949_());
                    }
                }
            }
        }
        return result;
    }

    private static void updatePoweredBlocks(ServerLevel level, Player player) {
        // On every tick, the tracker is filtered against the leave radius, reasserted, and then
        // extended with positions it does not yet track.
        PoweredBlockTracker tracker = ACTIVE_POWERED.computeIfAbsent(player.m_20148_(), k -> new PoweredBlockTracker());
        tracker.revertWhere(pos -> withinRadius(player, pos, currentLeaveRadius(player)));
        tracker.reassertAll();

        for (BlockPos pos : computePoweredPositions(level, player)) {
            if (tracker.isTracking(pos)) continue; // already forced
            tracker.tryForce(level, pos, POWER_LEVEL);
        }
    }

    /**
     * Squared offsets from the player's block are compared with radius squared to avoid a square
     * root; e.g. (2,1,1) gives 6, inside a 2.5 radius (6.25).
     */
    private static boolean withinRadius(Player player, BlockPos pos, double radius) {
        BlockPos center = player.m_20183_();
        double dx = pos.m_123341_() - center.m_123341_();
        double dy = pos.m_123342_() - center.m_123342_();
        double dz = pos.m_123343_() - center.m_123343_();
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    private static void clearPoweredBlocks(Player player) {
        // Removing the entry first means the next update starts a fresh tracker; revertAll then
        // undoes what the old one forced.
        PoweredBlockTracker tracker = ACTIVE_POWERED.remove(player.m_20148_());
        if (tracker != null) tracker.revertAll();
    }

    private static void syncState(Player player, boolean active, long activeEnd, long cooldownEnd) {
        // Only ServerPlayer instances get the packet; the stored tag is updated either way.
        if (player instanceof ServerPlayer sp) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new SyncStaticShockStatePacket(active, activeEnd, cooldownEnd));
        }
    }

    private static CompoundTag getPersisted(Player player) {
        // savePersisted writes the compound back under the same key after each change.
        return player.getPersistentData().m_128469_("PlayerPersisted");
    }

    private static void savePersisted(Player player, CompoundTag persisted) {
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handles only the END phase on the server side.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        CompoundTag persisted = getPersisted(player);
        // A borrowed buff keeps the field and the damage running without the player's own timer.
        boolean borrowed = SoulBorrowedBuffs.has(player, "static_shock");
        if (!persisted.m_128441_(ACTIVE_END_TAG) && !borrowed) {
            return;
        }
        long now = level.m_46467_();
        // Expiry is caught on the first tick at or past the end; a remaining borrowed buff carries
        // on processing this tick.
        if (persisted.m_128441_(ACTIVE_END_TAG) && now >= persisted.m_128454_(ACTIVE_END_TAG)) {
            finalizeWornOff(level, player, persisted);
            if (!borrowed) return;
        }

        // Read after finalizeWornOff, so on the expiry tick this is false and the stored
        // multiplier and true-damage flag no longer apply.
        boolean ownActive = persisted.m_128441_(ACTIVE_END_TAG);
        updatePoweredBlocks(level, player);

        // Entity damage runs every 10 ticks; the power field above updates every tick.
        if (player.f_19797_ % 10 != 0) {
            return;
        }

        double radius = currentFieldRadius(player);
        // Targets come from the player's m_20191_ box grown by radius, so the damage area is a
        // box, not the sphere used for blocks.
        List<LivingEntity> targets = level.m_45976_(
                LivingEntity.class,
                player.m_20191_().m_82400_(radius)
        );
        boolean trueDamage = ownActive && persisted.m_128471_(TRUE_DAMAGE_TAG);
        // Borrowed-only use hits with multiplier 1 and the standard source; a stored 1.5 gives 1.5
        // damage per hit only while the own timer runs.
        float mult = ownActive && persisted.m_128441_(DAMAGE_MULT_TAG) ? persisted.m_128457_(DAMAGE_MULT_TAG) : 1.0f;
        DamageSource damageSource = trueDamage ? ModDamageSources.trueDamage(level, player) : level.m_269111_().m_269075_(player);
        for (LivingEntity target : targets) {
            // The caster lies inside its own box and is skipped.
            if (target == player) continue;
            target.m_6469_(damageSource, DAMAGE * mult);
        }
        // Simple ambient feedback.
        for (int i = 0; i < 6; i++) {
            double angle = player.m_217043_().m_188500_() * 2.0 * Math.PI;
            // The square root of a uniform draw spreads particles evenly over the disc instead of
            // bunching them at the centre; radius 1.5 with a draw of 0.25 gives r = 0.75.
            double r = radius * Math.sqrt(player.m_217043_().m_188500_());
            level.m_8767_(ParticleTypes.f_123797_, player.m_20185_() + r * Math.cos(angle), player.m_20186_() + 0.1, player.m_20189_() + r * Math.sin(angle), 1, 0, 0, 0, 0);
        }
    }
}
