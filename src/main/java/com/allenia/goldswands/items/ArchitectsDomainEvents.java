/*
 * Keeps Architect's Domain circles in two static maps keyed by player UUID and applies their
 * effects through Forge event handlers. ACTIVE holds circles a player cast with start; these
 * expire at endTick. BORROWED holds circles handed to another player through snapshotCircle and
 * then grantBorrowed; these stay until releaseBorrowed, a later grant replaces them or the server
 * stops. The hurt
 * and heal handlers check both maps on every event, and the server tick draws rings and drops
 * expired ACTIVE entries. All state is static and shared across every level, and each circle keeps
 * a reference to the ServerLevel it belongs to.
 */
package com.allenia.goldswands.items;

import java.util.Iterator;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The runtime side of Architect's Domain: a silver circle of radius 15 around
 * the spot where it was cast. Healing inside it is blocked for everyone but the
 * circle's owner; damage dealt by a player standing in their own or a borrowed
 * circle is 30% higher. It lasts 90 seconds, scaled by CursedSteelState.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class ArchitectsDomainEvents {
    /**
     * One radius serves the buff check, the heal check and the drawn ring, so the visible edge
     * matches the edge of the effect.
     */
    private static final double RADIUS = 15.0;
    /** 1 minute 30 seconds. */
    private static final int DURATION_TICKS = 90 * 20;
    /**
     * A 10-point hit becomes 13, and it is applied only once even when the attacker stands in both
     * an own and a borrowed circle, because isCasterBuffed returns a single boolean.
     */
    private static final float DAMAGE_MULTIPLIER = 1.3f;
    /** Doubles mana regeneration inside a circle. */
    public static final int MANA_REGEN_MULTIPLIER = 2;

    /**
     * RGB components in the 0 to 1 range, which is the scale DustParticleOptions takes.
     */
    private static final org.joml.Vector3f SILVER = new org.joml.Vector3f(0.82f, 0.83f, 0.88f);
    // Shared instance reused by every ring point.
    private static final net.minecraft.core.particles.DustParticleOptions SILVER_DUST =
            new net.minecraft.core.particles.DustParticleOptions(SILVER, 1.3f);

    /**
     * An immutable record of where a circle is and when it ends; endTick is compared against the
     * game time of this same level, and borrowed circles use Long.MAX_VALUE so they never reach
     * it.
     */
    private static final class Circle {
        final net.minecraft.server.level.ServerLevel level;
        final net.minecraft.world.phys.Vec3 center;
        final long endTick;

        Circle(net.minecraft.server.level.ServerLevel level,
                net.minecraft.world.phys.Vec3 center, long endTick) {
            this.level = level;
            this.center = center;
            this.endTick = endTick;
        }
    }

    /**
     * Only one own circle per caster, since start overwrites the entry with put.
     */
    private static final Map<java.util.UUID, Circle> ACTIVE = new java.util.HashMap<>();
    // Circles shared with a player; they never expire on their own.
    private static final Map<java.util.UUID, Circle> BORROWED = new java.util.HashMap<>();

    /** Serializes the player's active (or else borrowed) circle, or returns null if there is none. */
    public static net.minecraft.nbt.CompoundTag snapshotCircle(net.minecraft.world.entity.player.Player player,
            long now) {
        Circle c = ACTIVE.get(player.m_20148_());
        // An own circle that is past endTick but has not yet been swept by onServerTick is skipped
        // here, so the borrowed circle is used instead.
        if (c == null || now >= c.endTick) c = BORROWED.get(player.m_20148_());
        if (c == null) return null;
        net.minecraft.nbt.CompoundTag out = new net.minecraft.nbt.CompoundTag();
        // The dimension is stored as a resource-location string so that grantBorrowed can look the
        // level up again; "from" records the UUID of the player who took the snapshot.
        out.m_128359_("dim", c.level.m_46472_().m_135782_().toString());
        out.m_128347_("x", c.center.f_82479_);
        out.m_128347_("y", c.center.f_82480_);
        out.m_128347_("z", c.center.f_82481_);
        out.m_128362_("from", player.m_20148_());
        return out;
    }

    /** Gives the owner a borrowed circle from a snapshot; the circle's original caster loses their copies. */
    public static void grantBorrowed(net.minecraft.server.level.ServerPlayer owner,
            net.minecraft.nbt.CompoundTag data) {
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim =
                net.minecraft.resources.ResourceKey.m_135785_(
                        net.minecraft.core.registries.Registries.f_256858_,
                        new net.minecraft.resources.ResourceLocation(data.m_128461_("dim")));
        net.minecraft.server.level.ServerLevel level = owner.f_8924_.m_129880_(dim);
        // If the dimension does not resolve to a loaded level, nothing is granted and both maps
        // are left as they were.
        if (level == null) return;
        // Granting a snapshot back to the player it came from keeps that player's circle. In any
        // other case the source's entries are removed at once, with no closing sound or ring.
        if (data.m_128403_("from") && !data.m_128342_("from").equals(owner.m_20148_())) {
            ACTIVE.remove(data.m_128342_("from"));
            BORROWED.remove(data.m_128342_("from"));
        }
        // Each owner holds at most one borrowed circle, and a new grant replaces the previous one.
        BORROWED.put(owner.m_20148_(), new Circle(level, new net.minecraft.world.phys.Vec3(
                data.m_128459_("x"), data.m_128459_("y"), data.m_128459_("z")), Long.MAX_VALUE));
    }

    /** Drops the circle borrowed by the given player. */
    public static void releaseBorrowed(java.util.UUID grantedTo) {
        // Does nothing if the player holds no borrowed circle.
        BORROWED.remove(grantedTo);
    }

    /** Opens a new circle at the player's position. */
    public static void start(net.minecraft.server.level.ServerLevel level,
            net.minecraft.world.entity.player.Player player) {
        // The end is measured on this level's clock; if scaleDuration returns 1800 and now is
        // 5000, the circle ends at tick 6800.
        long now = level.m_46467_();
        Circle circle = new Circle(level, player.m_20182_(),
                now + com.allenia.goldswands.spells.CursedSteelState.scaleDuration(DURATION_TICKS));
        // Replaces any circle the player already had.
        ACTIVE.put(player.m_20148_(), circle);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                net.minecraft.sounds.SoundEvents.f_11739_,
                net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 0.6f);
        // Three more low-pitched sounds layered on top.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                net.minecraft.sounds.SoundEvents.f_11862_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.7f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                net.minecraft.sounds.SoundEvents.f_11894_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.6f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                net.minecraft.sounds.SoundEvents.f_12554_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.5f);
        // The opening ring uses twice as many points as the ambient ring.
        spawnRing(level, circle.center, 96);
    }

    /** True if the player stands inside their own circle or one shared with them. */
    public static boolean isCasterBuffed(net.minecraft.world.entity.player.Player player) {
        return insideCircle(player, ACTIVE.get(player.m_20148_()))
                || insideCircle(player, BORROWED.get(player.m_20148_()));
    }

    private static boolean insideCircle(net.minecraft.world.entity.player.Player player, Circle circle) {
        // The reference comparison keeps a circle from applying at the same coordinates in another
        // dimension.
        return circle != null && player.m_9236_() == circle.level
                && player.m_20182_().m_82509_(circle.center, RADIUS);
    }

    private static boolean isHealingBlocked(net.minecraft.world.entity.LivingEntity entity) {
        return blocksHealing(ACTIVE, entity) || blocksHealing(BORROWED, entity);
    }

    /**
     * Scans every circle in the map on each heal event. The owner is skipped only for their own
     * entry, so a caster is still blocked inside someone else's circle. In BORROWED the key is the
     * borrower, so the borrower heals freely inside the shared circle.
     */
    private static boolean blocksHealing(Map<java.util.UUID, Circle> map,
            net.minecraft.world.entity.LivingEntity entity) {
        for (Map.Entry<java.util.UUID, Circle> e : map.entrySet()) {
            // The owner's heals still land inside their own domain.
            if (e.getKey().equals(entity.m_20148_())) continue;
            Circle c = e.getValue();
            if (entity.m_9236_() == c.level && entity.m_20182_().m_82509_(c.center, RADIUS))
                return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        Entity attacker = event.getSource().m_7639_();
        // The pattern match also rejects a null attacker, so damage with no entity source is never
        // scaled.
        if (!(attacker instanceof Player player)) return;
        if (!isCasterBuffed(player)) return;
        event.setAmount(event.getAmount() * DAMAGE_MULTIPLIER);
    }

    /** Cancels any heal on an entity standing inside a circle it does not own. */
    @SubscribeEvent
    public static void onLivingHeal(net.minecraftforge.event.entity.living.LivingHealEvent event) {
        // Cancelling drops the heal completely instead of reducing it.
        if (isHealingBlocked(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Circles hold references to this server's levels, so none outlive it.
        ACTIVE.clear();
        BORROWED.clear();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires in two phases, and acting only at END keeps the rings and expiry to
        // once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (ACTIVE.isEmpty() && BORROWED.isEmpty()) return;
        // Shared circles pulse guests too; only the caster's own counts down.
        for (Circle circle : BORROWED.values()) {
            // Each circle pulses on its own level's game time, once every 10 ticks, which is twice
            // a second.
            if (circle.level.m_46467_() % 10L == 0L) spawnRing(circle.level, circle.center, 48);
        }
        // An explicit iterator lets it.remove drop expired circles while the loop is still running
        // over the map.
        Iterator<Circle> it = ACTIVE.values().iterator();
        while (it.hasNext()) {
            Circle circle = it.next();
            long now = circle.level.m_46467_();
            // An expired circle plays its closing sound once, is removed, and draws no ring on
            // that tick.
            if (now >= circle.endTick) {
                circle.level.m_6263_(null, circle.center.f_82479_, circle.center.f_82480_, circle.center.f_82481_,
                        net.minecraft.sounds.SoundEvents.f_11738_,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.8f);
                it.remove();
                continue;
            }
            if (now % 10L == 0L) spawnRing(circle.level, circle.center, 48);
        }
    }

    /**
     * Spaces the points evenly around the circle; with 48 points each step is 7.5 degrees, about
     * 1.96 blocks apart on a radius of 15.
     */
    private static void spawnRing(net.minecraft.server.level.ServerLevel level,
            net.minecraft.world.phys.Vec3 c, int points) {
        com.allenia.goldswands.spells.ParticleBatch batch =
                new com.allenia.goldswands.spells.ParticleBatch(level);
        for (int i = 0; i < points; i++) {
            double a = (2 * Math.PI * i) / points;
            double x = c.f_82479_ + RADIUS * Math.cos(a);
            double z = c.f_82481_ + RADIUS * Math.sin(a);
            // The ring is flat at the cast height plus 0.1 and does not follow the terrain.
            batch.add(SILVER_DUST, x, c.f_82480_ + 0.1, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
        // All the points are added first and then emitted together with a single send after the
        // loop.
        batch.send();
    }
}
