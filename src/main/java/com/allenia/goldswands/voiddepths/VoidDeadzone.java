/*
 * Runs a trap dimension reached through zone columns opened in the End. Zone centers are packed
 * into longs, kept in per-level saved data on the server and sent to clients by sync. Each server
 * tick, onPlayerTick either moves a falling player from a column into the deadzone, or runs
 * tickDeadzone, which deals pressure, stops flight and surfaces the player at EXIT_Y. The event
 * handlers refuse the exits, with gatewayPass letting only surface's own teleport through.
 */
package com.allenia.goldswands.voiddepths;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.entity.TheVoidEntity;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.VoidZonesPacket;
import com.allenia.goldswands.spells.CurrentSpellKey;
import com.allenia.goldswands.spells.VoidRoamEvents;
import com.allenia.goldswands.worldgen.ModDimensions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * The deadzone mechanic. Zone columns are opened in the End; falling below
 * {@link #ENTER_Y} inside one moves the player into the deadzone dimension,
 * where escape is refused:
 *
 * <ul>
 *   <li>dimension travel, escape spells and totems are cancelled;</li>
 *   <li>flight, elytra and riding are stopped, and pressure damage is dealt
 *       every {@link #PRESSURE_EVERY} ticks;</li>
 *   <li>rising to {@link #EXIT_Y} returns the player to the End at
 *       {@link #LAYER_TWO_Y}, pushed out of any zone column.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class VoidDeadzone {
    private VoidDeadzone() {
    }

    /** Horizontal radius of a deadzone column around its center. */
    public static final double ZONE_RADIUS = 48.0;

    /** Falling to this height inside a zone column in the End enters the deadzone. */
    public static final double ENTER_Y = -192.0;

    /** Ticks between pressure damage hits. */
    private static final int PRESSURE_EVERY = 100;
    // Pressure damage per hit.
    private static final float PRESSURE_DAMAGE = 1.0f;

    /** Arrival height in the deadzone. */
    public static final double ARRIVAL_Y = 250.0;

    /** Rising past this is the exit. */
    public static final double EXIT_Y = 750.0;

    /** Height in the End at which a surfacing player is placed. */
    private static final double LAYER_TWO_Y = -64.0;

    /** Spells refused inside the deadzone. */
    public static final Set<String> ESCAPE_KEYS = Set.of(
            "goldswands:escape", "goldswands:void_of_fate", "goldswands:void_walker", "goldswands:void_portal");

    /** Packed zone centers mirrored on the client. */
    public static volatile long[] clientZones = new long[0];

    public static boolean inDeadzone(Entity e) {
        return e.m_9236_().m_46472_() == ModDimensions.VOID_DEADZONE;
    }

    /** Whether the entity is in the End within a zone column (server data, or
     * the client mirror). */
    public static boolean inZoneColumn(Entity e) {
        if (e.m_9236_().m_46472_() != Level.f_46430_) return false;
        // A client level reads the mirror; a server level reads the saved End data; any other
        // level kind sees no zones.
        long[] zones = e.m_9236_().m_5776_() ? clientZones
                : e.m_9236_() instanceof ServerLevel serverLevel ? data(serverLevel).packed() : new long[0];
        for (long z : zones) {
            double dx = e.m_20185_() - unpackX(z);
            double dz = e.m_20189_() - unpackZ(z);
            // Squared distances avoid a square root. Example: a zone at (0,0) and a player at
            // (30,40) give 900+1600=2500, above 48*48=2304, so outside; at (30,30) they give 1800,
            // so inside.
            if (dx * dx + dz * dz <= ZONE_RADIUS * ZONE_RADIUS) return true;
        }
        return false;
    }

    /** True in the deadzone, or below the world's bottom inside a zone column. */
    public static boolean swimming(Entity e) {
        if (inDeadzone(e)) return true;
        return e.m_20186_() < e.m_9236_().m_141937_() && inZoneColumn(e);
    }

    /**
     * x fills the high 32 bits and z the low 32; the mask stops a negative z from sign-extending
     * over x. Example: x=-3, z=-5 packs to 0xFFFFFFFD_FFFFFFFB; the arithmetic shift in unpackX
     * gives back -3, and the narrowing cast in unpackZ gives -5.
     */
    private static long pack(int x, int z) { return (long) x << 32 | (z & 0xFFFFFFFFL); }
    private static int unpackX(long p) { return (int) (p >> 32); }
    private static int unpackZ(long p) { return (int) p; }

    /** Opens a zone column at the given position in the End and syncs the level's players. */
    public static void openZone(ServerLevel level, double x, double z) {
        if (level.m_46472_() != Level.f_46430_) return;
        Data d = data(level);
        // Coordinates are floored to whole blocks. Opening the same spot again adds a duplicate
        // entry; the list only ever grows, which packed() relies on.
        d.zones.add(pack((int) Math.floor(x), (int) Math.floor(z)));
        d.m_77762_();
        for (ServerPlayer p : level.m_6907_()) sync(p);
    }

    /** Sends the End's zones to this player (none outside the End). */
    public static void sync(ServerPlayer p) {
        // Outside the End the packet carries an empty array, so a player changing to another
        // dimension receives no zones.
        long[] zones = p.m_9236_().m_46472_() == Level.f_46430_ && p.m_9236_() instanceof ServerLevel serverLevel
                ? data(serverLevel).packed()
                : new long[0];
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new VoidZonesPacket(zones));
    }

    /** Damage source for deadzone pressure. */
    public static DamageSource pressure(Level level) {
        // The type is looked up by key in the level's damage type registry on every call, so
        // void_pressure must be present there.
        return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(PRESSURE));
    }

    private static final ResourceKey<DamageType> PRESSURE = ResourceKey.m_135785_(
            Registries.f_268580_, new ResourceLocation("goldswands", "void_pressure"));

    /** True while {@link #surface} moves a player out of the deadzone, so
     * {@link #onTravel} lets that travel through. */
    public static boolean gatewayPass = false;

    // ===================== per-tick journey =====================

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the end phase on the server is handled, because teleports and damage happen
        // server-side.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;
        if (p.m_5833_()) return;
        if (inDeadzone(p)) {
            tickDeadzone(p);
        } else {
            // Outside the deadzone the unmade spell is restored.
            if (p.f_19797_ % 20 == 0 && p.getPersistentData().m_128441_("GoldswandsUnmadeSpell")) {
                com.allenia.goldswands.voiddepths.Unmaking.restoreSpell(p);
            }
            // Zone entry: falling below ENTER_Y inside an open zone column.
            if (p.m_9236_().m_46472_() == Level.f_46430_ && p.m_20186_() <= ENTER_Y && inZoneColumn(p)) {
                enter(p);
            }
        }
    }

    private static void enter(ServerPlayer p) {
        ServerLevel dest = p.f_8924_.m_129880_(ModDimensions.VOID_DEADZONE);
        // If the deadzone level is unavailable, the player stays where they are and keeps falling.
        if (dest == null) return;
        p.m_8999_(dest, p.m_20185_(), ARRIVAL_Y, p.m_20189_(), p.m_146908_(), p.m_146909_());
        // Reset after the teleport so the drop built up in the End is not carried into the
        // deadzone.
        p.m_183634_();
        p.m_5661_(Component.m_237115_("goldswands.void_deadzone.enter"), false);
        ModAdvancements.awardOnce(p, "whatever_youre_doing", "done");
        dest.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_215762_, SoundSource.AMBIENT, 2.0f, 0.5f);
        dest.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_11880_, SoundSource.AMBIENT, 1.0f, 0.4f);
        TheVoidEntity.onArrival(dest, p);
    }

    private static void tickDeadzone(ServerPlayer p) {
        // Rising to EXIT_Y leaves the deadzone.
        if (p.m_20186_() >= EXIT_Y) {
            surface(p);
            return;
        }
        // Pressure.
        if (p.f_19797_ % PRESSURE_EVERY == 0) p.m_6469_(pressure(p.m_9236_()), PRESSURE_DAMAGE);

        // Players passing this check still take pressure but are exempt from the grounding below.
        if (p.m_7500_()) return;

        // No elytra, no riding, no flight.
        boolean grounded = false;
        // These checks run every tick, so riding, gliding or flying is undone within one tick of
        // starting.
        if (p.m_21255_()) {
            p.m_36321_();
            grounded = true;
        }
        if (p.m_20159_()) {
            p.m_8127_();
            grounded = true;
        }
        if (p.m_150110_().f_35935_) {
            p.m_150110_().f_35935_ = false;
            p.m_6885_();
            grounded = true;
        }
        // The notice shows only when a stop falls on a tick that is a multiple of 40; a brief
        // attempt between those ticks is stopped silently.
        if (grounded && p.f_19797_ % 40 == 0) {
            p.m_5661_(Component.m_237115_("goldswands.void_deadzone.no_flight"), true);
        }
    }

    /** Returns the player to the End at {@link #LAYER_TWO_Y}, pushed out of any
     * zone column, with motion and fall distance reset. */
    private static void surface(ServerPlayer p) {
        ServerLevel end = p.f_8924_.m_129880_(Level.f_46430_);
        // With no End level, the player stays in the deadzone above EXIT_Y and surfacing is
        // retried on the next tick.
        if (end == null) return;
        double x = p.m_20185_(), z = p.m_20189_();
        // Push out of every zone; repeat while a push lands inside another one,
        // at most four passes.
        long[] zones = data(end).packed();
        // Each pass tests every zone against the current position. Four passes bound the work when
        // one push lands in another column; after the fourth, the last position is used even if it
        // is still inside one.
        for (int pass = 0; pass < 4; pass++) {
            boolean moved = false;
            for (long zone : zones) {
                double cx = unpackX(zone) + 0.5, cz = unpackZ(zone) + 0.5;
                double dx = x - cx, dz = z - cz;
                double d = Math.sqrt(dx * dx + dz * dz);
                // 52 exceeds ZONE_RADIUS and the push goes to 56, leaving a margin. Example: zone
                // (0,0) has center (0.5,0.5); surfacing at (10.5,0.5) gives d=10, so the player
                // lands at (56.5,0.5).
                if (d <= 52.0) {
                    // On the exact center there is no direction, so the push defaults to +x.
                    if (d < 1e-3) { dx = 1; dz = 0; d = 1; }
                    double out = 56.0;
                    x = cx + dx / d * out;
                    z = cz + dz / d * out;
                    moved = true;
                }
            }
            if (!moved) break;
        }
        // The flag lets onTravel pass this teleport; finally clears it even if the teleport
        // throws, so later escapes are still cancelled.
        gatewayPass = true;
        try {
            p.m_8999_(end, x, LAYER_TWO_Y, z, p.m_146908_(), p.m_146909_());
        } finally {
            gatewayPass = false;
        }
        // Reset after arriving so the climb's fall distance and momentum do not carry into the
        // End.
        p.m_183634_();
        p.m_20256_(Vec3.f_82478_);
        p.f_19864_ = true; // send the zeroed motion to the client
        VoidRoamEvents.setDeep(p, true);
        p.m_5661_(Component.m_237115_("goldswands.void_deadzone.surfaced"), false);
        end.m_6263_(null, x, LAYER_TWO_Y, z, SoundEvents.f_12278_, SoundSource.PLAYERS, 1.0f, 0.6f);
        end.m_6263_(null, x, LAYER_TWO_Y, z, SoundEvents.f_12320_, SoundSource.PLAYERS, 1.0f, 0.8f);
    }

    // ===================== escape cancels =====================

    @SubscribeEvent
    public static void onTravel(EntityTravelToDimensionEvent event) {
        Entity e = event.getEntity();
        // Only the deadzone's own exit may leave it; dead players and operators pass.
        if (gatewayPass || !inDeadzone(e)) return;
        // Non-player entities, dead players and players passing the permission-level-2 check are
        // not held.
        if (!(e instanceof Player p) || !p.m_6084_() || p.m_20310_(2)) return;
        event.setCanceled(true);
        // A non-null current spell key means the travel came from a spell cast, which gets the
        // escape message; any other travel gets the connection message.
        boolean spell = CurrentSpellKey.get() != null;
        p.m_5661_(Component.m_237115_(spell ? "goldswands.void_deadzone.no_escape" : "goldswands.void_deadzone.no_connection"), true);
    }

    /** Tells a deadzone player when a pearl of theirs lands in another dimension. */
    @SubscribeEvent
    public static void onPearl(ProjectileImpactEvent event) {
        if (event.getProjectile() instanceof ThrownEnderpearl pearl) {
            // Only the server side reports. The pearl itself is not cancelled; the owner is just
            // told when it landed in a level other than theirs.
            if (pearl.m_9236_().m_5776_()) return;
            if (!(pearl.m_19749_() instanceof ServerPlayer owner)) return;
            if (inDeadzone(owner) && owner.m_9236_() != pearl.m_9236_()) {
                owner.m_5661_(Component.m_237115_("goldswands.void_deadzone.no_connection"), true);
            }
            return;
        }
    }

    /** Spell-side gate: escape spells are refused inside the deadzone. */
    public static boolean blocksSpell(Player p, String key) {
        // Independent of Unmaking.blocksSpell: this refuses the fixed escape keys for everyone in
        // the deadzone, while that one refuses only the player's stored unmade spell.
        if (key == null || !inDeadzone(p) || !ESCAPE_KEYS.contains(key)) return false;
        p.m_5661_(Component.m_237115_("goldswands.void_deadzone.no_escape"), true);
        return true;
    }

    /** In a zone column in the End, damage of this type is cancelled above y -200. */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player p)) return;
        if (!event.getSource().m_276093_(DamageTypes.f_268724_)) {
            return;
        }
        if (p.m_9236_().m_46472_() != Level.f_46430_ || !inZoneColumn(p)) return;
        // At or below -200 the damage goes through. Entry happens at -192, so a player falling in
        // a column normally reaches the deadzone first; this threshold matters only when entry
        // does not happen.
        if (p.m_20186_() <= -200.0) return;
        event.setCanceled(true);
    }

    /** Totems do not work in the deadzone. */
    @SubscribeEvent
    public static void onTotem(LivingUseTotemEvent event) {
        if (event.getEntity() instanceof Player && inDeadzone(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** No fall damage while swimming in the void. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player p && swimming(p)) {
            event.setCanceled(true);
        }
    }

    // ===================== reports =====================

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login and dimension change resend the list, so each player gets the zones of the level
        // they are in.
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }

    // ===================== zone store =====================

    private static Data data(ServerLevel level) {
        return level.m_8895_().m_164861_(Data::load, Data::new, "goldswands_void_zones");
    }

    private static final class Data extends SavedData {
        final List<Long> zones = new ArrayList<>();
        private long[] cache;

        long[] packed() {
            // The cache is rebuilt only when the size changes, which is enough because zones is
            // only ever appended to. Callers share the returned array and must not modify it.
            if (cache == null || cache.length != zones.size()) {
                cache = new long[zones.size()];
                for (int i = 0; i < cache.length; i++) cache[i] = zones.get(i);
            }
            return cache;
        }

        static Data load(CompoundTag tag) {
            Data d = new Data();
            // Reads the same long array that m_7176_ writes, one packed entry per zone.
            for (long z : tag.m_128467_("Zones")) d.zones.add(z);
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128365_("Zones", new LongArrayTag(packed()));
            return tag;
        }
    }
}
