package com.allenia.goldswands.items;

import com.mojang.logging.LogUtils;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncElectroForceStatePacket;
import com.allenia.goldswands.spells.CursedSteelState;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Lifecycle of the Electro Force state: a timed active window followed by a cooldown, and the field
 * that runs while the state is active (or while a Soul Borrowed Electro Force buff is held).
 * <ul>
 *   <li>Incoming {@link Projectile}s that cross into the field are stopped at its surface — arrows are
 *       halted in place, anything else is detonated via the protected {@code onHit} and discarded — with
 *       a small discharge at the interception point.</li>
 *   <li>Redstone components inside the field are occasionally zapped: they spark and receive a
 *       full-strength signal that is reverted automatically after a short time.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class ElectroForceEvents {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String ACTIVE_END_TAG = "GoldswandsElectroForceActiveEnd";
    private static final String COOLDOWN_END_TAG = "GoldswandsElectroForceCooldownEnd";
    private static final int DURATION_TICKS = 20 * 30;
    private static final int COOLDOWN_TICKS = 20 * 60;
    private static final double FIELD_RADIUS = 5.0D;

    // Projectile#onHit is protected, so the single (HitResult) method is resolved once reflectively
    // instead of casting down to each concrete projectile class.
    private static final Method ON_HIT = findOnHit();

    private static Method findOnHit() {
        for (Method candidate : Projectile.class.getDeclaredMethods()) {
            Class<?>[] params = candidate.getParameterTypes();
            if (!candidate.isSynthetic() && params.length == 1 && params[0] == HitResult.class) {
                candidate.setAccessible(true);
                return candidate;
            }
        }
        throw new ExceptionInInitializerError("Electro Force could not resolve Projectile's onHit(HitResult) method");
    }

    // Redstone components inside the field are zapped at random every few ticks and briefly receive a
    // full-strength signal.
    private static final int FLICKER_INTERVAL_TICKS = 5;     // ≈ 4 checks per second
    private static final double FLICKER_CHANCE_PER_BLOCK = 0.35D; // chance each component in range is zapped per check
    private static final int POWER_TICKS = 60;               // how long a zapped block stays powered, in ticks
    private static final int POWER_LEVEL = 15;               // full-strength signal

    // Tracks force-powered blocks so they can be reasserted and reverted.
    private static final PoweredBlockTracker POWERED = new PoweredBlockTracker();

    // Absolute tick on which a charged block's power falls off. Checked in tickPoweredBlocks().
    private record Expiry(ServerLevel level, BlockPos pos, long expireTick) {}
    private static final List<Expiry> EXPIRIES = new ArrayList<>();

    /** Starts the state for the given player: records the end tick, syncs client state, plays confirmation audio. */
    public static void start(ServerLevel level, Player player) {
        long now = level.m_46467_();
        long activeEnd = now + CursedSteelState.scaleDuration(DURATION_TICKS);
        CompoundTag persisted = getPersisted(player);
        persisted.m_128356_(ACTIVE_END_TAG, activeEnd);
        persisted.m_128473_(COOLDOWN_END_TAG);
        savePersisted(player, persisted);
        syncState(player, true, activeEnd, 0L);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11736_, player.m_5720_(), 0.6F, 1.8F);
    }

    public static boolean isActive(Player player, long now) {
        return now < getPersisted(player).m_128454_(ACTIVE_END_TAG);
    }

    public static long getCooldownEnd(Player player) {
        return getPersisted(player).m_128454_(COOLDOWN_END_TAG);
    }

    /**
     * Clears any Electro Force active or cooldown state outright.
     * <p>
     * The state is <b>deleted</b> — not turned into a cooldown.
     */
    public static void resetCooldown(Player player) {
        CompoundTag persisted = getPersisted(player);
        if (!persisted.m_128441_(ACTIVE_END_TAG) && !persisted.m_128441_(COOLDOWN_END_TAG)) {
            return;
        }
        persisted.m_128473_(ACTIVE_END_TAG);
        persisted.m_128473_(COOLDOWN_END_TAG);
        savePersisted(player, persisted);
        syncState(player, false, 0L, 0L);
    }

    private static void finalizeWornOff(ServerLevel level, Player player, CompoundTag persisted) {
        long cooldownEnd = level.m_46467_() + COOLDOWN_TICKS;
        persisted.m_128473_(ACTIVE_END_TAG);
        persisted.m_128356_(COOLDOWN_END_TAG, cooldownEnd);
        savePersisted(player, persisted);
        syncState(player, false, 0L, cooldownEnd);
    }

    private static void syncState(Player player, boolean active, long activeEnd, long cooldownEnd) {
        if (player instanceof ServerPlayer sp) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new SyncElectroForceStatePacket(active, activeEnd, cooldownEnd));
        }
    }

    private static CompoundTag getPersisted(Player player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
    }

    private static void savePersisted(Player player, CompoundTag persisted) {
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    /**
     * While the state is active (or a Soul Borrowed Electro Force buff is held) the field intercepts
     * incoming projectiles and zaps nearby redstone. The Soul Borrowed check keeps the field running
     * after the state has worn off.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        ServerLevel level = player.m_284548_();
        CompoundTag persisted = getPersisted(player);
        boolean borrowed = SoulBorrowedBuffs.has(player, "electro_force");
        if (!persisted.m_128441_(ACTIVE_END_TAG) && !borrowed) {
            return;
        }

        long now = level.m_46467_();
        if (persisted.m_128441_(ACTIVE_END_TAG) && now >= persisted.m_128454_(ACTIVE_END_TAG)) {
            finalizeWornOff(level, player, persisted);
            if (!borrowed) {
                return;
            }
        }

        interceptProjectiles(level, player);
        flickerNearbyRedstone(level, player, now);
    }

    /**
     * Keeps every charged block powered and drops each charge once its time has passed, reverting the
     * block. Runs on the server tick, so it works even if the player has logged off or the state expired.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        tickPoweredBlocks();
    }

    /** Every few ticks, randomly zaps redstone components within the field radius around the player. */
    private static void flickerNearbyRedstone(ServerLevel level, Player player, long now) {
        if (now % FLICKER_INTERVAL_TICKS != 0) {
            return;
        }
        BlockPos center = player.m_20183_();
        int r = (int) Math.ceil(FIELD_RADIUS);
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-r, -r, -r), center.m_7918_(r, r, r))) {
            if (center.m_123331_(pos) > FIELD_RADIUS * FIELD_RADIUS) {
                continue;
            }
            if (!LightningTomeItem.isRedstoneComponent(level.m_8055_(pos))) {
                continue;
            }
            // Spend some checks as a miss so the field doesn't zap every component it can see.
            if (level.f_46441_.m_188500_() >= FLICKER_CHANCE_PER_BLOCK) {
                continue;
            }
            zapBlock(level, pos.m_7949_());
        }
    }

    private static void zapBlock(ServerLevel level, BlockPos pos) {
        // A short burst of spark particles and a crackle.
        level.m_8767_(ParticleTypes.f_175830_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                3, 0.2, 0.2, 0.2, 0.02);
        level.m_5594_(null, pos, SoundEvents.f_12515_, SoundSource.BLOCKS, 0.3F, 1.8F);

        // A block that is already charged keeps its existing expiry; further zaps are only visual.
        if (POWERED.isTracking(pos)) {
            return;
        }

        // The block could not be forced to power: nothing to track.
        if (!POWERED.tryForce(level, pos, POWER_LEVEL)) {
            return;
        }
        // The charge is brief; the tick handler releases it after POWER_TICKS.
        EXPIRIES.add(new Expiry(level, pos, level.m_46467_() + POWER_TICKS));
    }

    /**
     * Re-asserts the power of every tracked charge, then releases any charge whose time has passed and
     * reverts the block.
     */
    private static void tickPoweredBlocks() {
        if (POWERED.isEmpty()) {
            return;                                             // nothing active: cheap idle path
        }

        // First, keep everything still charged at full strength.
        POWERED.reassertAll();

        // Then drop any charge whose time has passed and revert it.
        Iterator<Expiry> it = EXPIRIES.iterator();
        while (it.hasNext()) {
            Expiry expiry = it.next();
            if (expiry.level().m_46467_() < expiry.expireTick()) {
                continue;
            }
            POWERED.revert(expiry.pos());
            if (!POWERED.isTracking(expiry.pos())) {
                it.remove();                                    // released
            }
        }
    }

    private static void interceptProjectiles(ServerLevel level, Player player) {
        Vec3 center = player.m_20182_().m_82520_(0.0D, player.m_20206_() / 2.0D, 0.0D);
        AABB searchBox = player.m_20191_().m_82400_(FIELD_RADIUS + 4.0D);

        for (Projectile projectile : level.m_45976_(Projectile.class, searchBox)) {
            if (projectile.m_213877_() || projectile.m_19749_() == player) {
                continue; // gone already, or the wielder's own shot
            }

            Vec3 prev = new Vec3(projectile.f_19854_, projectile.f_19855_, projectile.f_19856_);
            Vec3 curr = projectile.m_20182_();
            Vec3 entryPoint = sphereEntryPoint(prev, curr, center, FIELD_RADIUS);
            if (entryPoint == null) {
                continue; // didn't cross into the field this tick
            }

            // Move it to the surface of the field before stopping or detonating it.
            projectile.m_6034_(entryPoint.f_82479_, entryPoint.f_82480_, entryPoint.f_82481_);

            if (projectile instanceof AbstractArrow) {
                // Arrows are stopped dead at the field's edge.
                projectile.m_20256_(Vec3.f_82478_);
                projectile.f_19812_ = true;
            } else {
                // Anything else detonates right where it crossed the field's edge.
                Vec3 travel = curr.m_82546_(prev);
                Direction face = Direction.m_122366_(-travel.f_82479_, -travel.f_82480_, -travel.f_82481_);
                BlockHitResult hit = new BlockHitResult(entryPoint, face, BlockPos.m_274446_(entryPoint), false);
                invokeOnHit(projectile, hit);
                projectile.m_146870_();
            }

            level.m_8767_(ParticleTypes.f_175830_, entryPoint.f_82479_, entryPoint.f_82480_, entryPoint.f_82481_,
                    12, 0.1, 0.1, 0.1, 0.05);
            level.m_6263_(null, entryPoint.f_82479_, entryPoint.f_82480_, entryPoint.f_82481_, SoundEvents.f_12515_,
                    player.m_5720_(), 0.7F, 1.6F);
        }
    }

    private static void invokeOnHit(Projectile projectile, HitResult hit) {
        try {
            ON_HIT.invoke(projectile, hit);
        } catch (ReflectiveOperationException e) {
            LOGGER.error("Electro Force failed to resolve a projectile impact", e);
        }
    }

    /**
     * Earliest point at which segment {@code from→to} first reaches the outer surface of a sphere,
     * or {@code null} if it starts inside the sphere (a shot from within) or never reaches it.
     */
    private static Vec3 sphereEntryPoint(Vec3 from, Vec3 to, Vec3 center, double radius) {
        Vec3 f = from.m_82546_(center);
        if (f.m_82556_() <= radius * radius) {
            return null; // the shell is entered only when a ray starts from outside
        }

        Vec3 d = to.m_82546_(from);
        double a = d.m_82526_(d);
        if (a < 1.0E-8D) {
            return null; // not meaningfully moving
        }
        double b = 2.0D * f.m_82526_(d);
        double c = f.m_82526_(f) - radius * radius;
        double discriminant = b * b - 4.0D * a * c;
        if (discriminant < 0.0D) {
            return null; // the segment's line misses the sphere
        }

        double t = (-b - Math.sqrt(discriminant)) / (2.0D * a);
        if (t < 0.0D || t > 1.0D) {
            return null;
        }
        return from.m_82549_(d.m_82490_(t));
    }
}
