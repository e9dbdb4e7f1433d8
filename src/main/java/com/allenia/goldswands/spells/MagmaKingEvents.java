/*
 * Runs a spell that keeps four health-bearing shields orbiting a player. Each shield's health and
 * the orbit start tick are stored in a compound in the player's persistent data. start() writes
 * that state. onAttack maps each incoming hit to the shield sector it comes from, then either
 * cancels it and damages that shield or lets it land. onPlayerTick pushes nearby entities out
 * through intact sectors. end() removes the state, clears the per-shield hit times and, when
 * asked, stamps the cooldown start. Every state change is followed by sync(), and tracking and
 * login events resend it, so clients hold the current mask, orbit start and cooldown start.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.DracosisBossEntity;
import com.allenia.goldswands.entity.PsychoResearcher;
import com.allenia.goldswands.items.CooldownSpeed;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncMagmaKingPacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Magma King: four rotating fire shields orbit the caster, each with its own
 * health. A shield blocks hits arriving from its sector, sets the attacker on
 * fire and shoves nearby entities away every tick. The caster has fire
 * resistance while the shields are up.
 *
 * <p>Both a manual dismiss and the loss of the last shield end the spell and
 * stamp {@code GoldswandsMagmaKingCooldownStart}, which
 * {@link #cooldownRemaining} reads. A death clears that stamp.
 *
 * <p>Shield health lives in the player's persistent data. Clients receive the
 * intact-shield mask, the orbit start time and the cooldown start time.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class MagmaKingEvents {

    /**
     * Shield count. shieldAngle hard-codes a PI/2 spacing between shields, so changing this value
     * alone puts the angles and sectors out of step.
     */
    public static final int SHIELDS = 4;
    /**
     * Starting health of each shield. A blocked hit subtracts its full damage, so one 5-damage hit
     * breaks a fresh shield at once.
     */
    public static final float SHIELD_HP = 5F;
    /**
     * Distance of each shield from the caster's centre; here it only places the hit and break
     * sounds and particles.
     */
    public static final double ORBIT_RADIUS = 1.2D;
    /** One full revolution every 80 ticks. */
    public static final float SPIN_PER_TICK = (float)(Math.PI / 40D);
    /** Knockback radius, slightly beyond the orbit. */
    private static final double PUSH_RADIUS = 1.9D;
    /** Horizontal shove speed applied each tick to entities inside {@link
     * #PUSH_RADIUS}. */
    private static final double PUSH_SPEED = 0.45D;
    /** Minimum ticks between two hits that damage the same shield. */
    private static final int SHIELD_HIT_GAP_TICKS = 10;
    /** Seconds of fire set on an attacker when a shield blocks its hit. */
    private static final int IGNITE_SECONDS = 5;

    /**
     * Persistent-data key of the state compound; its presence alone is what isActive tests.
     */
    private static final String STATE_TAG = "GoldswandsMagmaKing";
    /**
     * World tick at which the cooldown began. An absent key means no cooldown, which cooldownStart
     * reports as -1.
     */
    private static final String COOLDOWN_START_TAG = "GoldswandsMagmaKingCooldownStart";
    /**
     * Key handed to ModEffectStacking so that end can revoke the same grant.
     */
    private static final String FIRE_RES_KEY = "magma_king_fire_resistance";
    /** Last damaging hit tick per shield; player UUID -> one slot per shield.
     * Cleared when the spell ends. */
    private static final Map<UUID, long[]> LAST_HIT = new ConcurrentHashMap<>();

    /**
     * Static event holder; never instantiated.
     */
    private MagmaKingEvents() {}

    public static boolean isActive(Player player) {
        return player.getPersistentData().m_128441_(STATE_TAG);
    }

    /** Ticks left on the cooldown started when the spell ended, 0 if none
     * was started. */
    public static long cooldownRemaining(Player player, long now, int cooldownTicks) {
        CompoundTag data = player.getPersistentData();
        if(!data.m_128441_(COOLDOWN_START_TAG)) return 0L;
        // Example: a stamp at tick 1000 with a 200-tick cooldown gives an end of 1200, which is
        // passed with the full length to CooldownSpeed.
        long end = data.m_128454_(COOLDOWN_START_TAG) + cooldownTicks;
        return CooldownSpeed.remainingTicksByEnd(now, end, cooldownTicks);
    }

    /** Server: start the shields. Each slot starts at full HP and {@code start}
     * is the current world time, from which the orbit angles are derived. */
    public static void start(ServerPlayer player) {
        // The whole compound is rebuilt on each cast, so health left from an earlier cast never
        // carries over.
        CompoundTag state = new CompoundTag();
        for(int i = 0; i < SHIELDS; i++) state.m_128350_("hp" + i, SHIELD_HP);
        // Only the start tick is stored; every later orbit angle is derived from the ticks elapsed
        // since it.
        state.m_128356_("start", player.m_9236_().m_46467_());
        player.getPersistentData().m_128365_(STATE_TAG, state);
        // Drop any cooldown left over from an earlier end.
        player.getPersistentData().m_128473_(COOLDOWN_START_TAG);
        // Fire resistance with duration -1 is granted under FIRE_RES_KEY, and the revoke in end is
        // what removes it.
        ModEffectStacking.grantPersistent(player, FIRE_RES_KEY, new MobEffectInstance(MobEffects.f_19607_, -1, 0, false, false, true));
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11701_, SoundSource.PLAYERS, 1.5F, 0.6F);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12032_, SoundSource.PLAYERS, 2.0F, 0.6F);
        // Runs after the state is written and the cooldown is removed, so clients get the full
        // mask and a cooldown start of -1.
        sync(player);
    }

    /** Server: manual dismiss with a sound and a small particle puff. Starts
     * the cooldown. */
    public static void dismiss(ServerPlayer player) {
        // Nothing happens when the spell is already off, so no cooldown is stamped.
        if(!isActive(player)) return;
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 1F, 0.8F);
        player.m_284548_().m_8767_(ParticleTypes.f_123755_, player.m_20185_(), player.m_20186_() + 1D, player.m_20189_(), 16, 0.8D, 0.5D, 0.8D, 0.02D);
        end(player, true);
    }

    /**
     * Counts intact shields from the mask and returns 0 when the spell is off. Example: health 5,
     * 0, 2, 5 gives mask 0b1101 and a count of 3.
     */
    public static int shieldsUp(Player player) {
        if(!isActive(player)) return 0;
        return Integer.bitCount(mask(player.getPersistentData().m_128469_(STATE_TAG)));
    }

    /** Whether something coming from {@code from} reaches the player: true
     * when the spell is off or the shield of that sector is broken. */
    public static boolean landsThroughGap(Player player, Vec3 from, long tick) {
        if(!isActive(player)) return true;
        CompoundTag state = player.getPersistentData().m_128469_(STATE_TAG);
        // Uses the same direction test as onAttack, but it looks only at the hit's own sector,
        // with no fallback to a neighbouring shield.
        int sector = sectorOf(state.m_128454_("start"), tick,
            Math.atan2(from.f_82481_ - player.m_20189_(), from.f_82479_ - player.m_20185_()));
        return state.m_128457_("hp" + sector) <= 0F;
    }

    /**
     * Bit i is set when shield i has health above 0, so all four intact gives 15.
     */
    private static int mask(CompoundTag state) {
        int mask = 0;
        for(int i = 0; i < SHIELDS; i++)
            if(state.m_128457_("hp" + i) > 0F) mask |= 1 << i;
        return mask;
    }

    /** Orbit angle of shield {@code i} (0 = +X axis); the shields are spaced
     * PI/2 apart. */
    public static double shieldAngle(long start, long now, float partial, int i) {
        // The angle grows by PI/40 per elapsed tick, plus the fractional partial tick, and shield
        // i sits i quarter turns ahead. The value is never wrapped, so callers feed it to cos/sin
        // or reduce it themselves.
        return (now - start + partial) * SPIN_PER_TICK + i * (Math.PI / 2D);
    }

    /** Shield sector nearest to {@code angle} at tick {@code now}. */
    private static int sectorOf(long start, long now, double angle) {
        // The reference is shield 0's angle at tick now, with no partial tick.
        double base = shieldAngle(start, now, 0F, 0);
        // Example: start 0 and now 20 put shield 0 at PI/2. A hit from -X has angle PI, so rel is
        // 1 and the sector is 1, whose angle is PI. A hit from -Z has angle -PI/2, so rel is -2,
        // which maps to sector 2.
        double rel = (angle - base) / (Math.PI / 2D);
        // Rounding picks the nearest shield, so each shield covers a quarter turn centred on
        // itself. floorMod folds negative and very large rel values into 0 to 3.
        return Math.floorMod(Math.round(rel), SHIELDS);
    }

    /** Sends the shield state to the player and everyone tracking them. */
    private static void sync(ServerPlayer player) {
        CompoundTag state = player.getPersistentData().m_128469_(STATE_TAG);
        // After end the state compound is gone, so the mask is forced to 0 instead of being read.
        int mask = isActive(player) ? mask(state) : 0;
        // A single send reaches the player and every client tracking them.
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new SyncMagmaKingPacket(player.m_19879_(), mask,
                state.m_128454_("start"), cooldownStart(player)));
    }

    /** The player's cooldown start tick, or -1 if none. */
    private static long cooldownStart(Player player) {
        CompoundTag data = player.getPersistentData();
        return data.m_128441_(COOLDOWN_START_TAG) ? data.m_128454_(COOLDOWN_START_TAG) : -1L;
    }

    /** Ends the spell; {@code startCooldown} stamps the cooldown start. */
    private static void end(ServerPlayer player, boolean startCooldown) {
        // The state is removed first, so the sync at the end reports the spell off with mask 0.
        player.getPersistentData().m_128473_(STATE_TAG);
        // Dropping the hit timestamps means a new cast starts with no shield still inside its hit
        // gap.
        LAST_HIT.remove(player.m_20148_());
        if(startCooldown) player.getPersistentData().m_128356_(COOLDOWN_START_TAG, player.m_9236_().m_46467_());
        ModEffectStacking.revoke(player, FIRE_RES_KEY, MobEffects.f_19607_);
        sync(player);
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // Only a server-side player with the spell on is handled; every other target is left
        // alone.
        if(!(event.getEntity() instanceof ServerPlayer player) || !isActive(player)) return;
        DamageSource source = event.getSource();
        // Damage with this tag is never blocked.
        if(source.m_269533_(DamageTypeTags.f_268738_)) return;
        Vec3 from = source.m_7270_();
        // A source with no position can't be mapped to a sector, so the hit lands unblocked.
        if(from == null) return;
        CompoundTag state = player.getPersistentData().m_128469_(STATE_TAG);
        long start = state.m_128454_("start");
        long now = player.m_9236_().m_46467_();
        // Direction is atan2(dz, dx) from the caster to the source, which matches the cos/sin
        // placement used in shieldAngle.
        int sector = sectorOf(start, now,
            Math.atan2(from.f_82481_ - player.m_20189_(), from.f_82479_ - player.m_20185_()));
        // True whenever fewer than all four shields stand, that is, whenever the mask is not 15.
        boolean anyBroken = mask(state) != (1 << SHIELDS) - 1;
        // A Vex owned by a PsychoResearcher, or an entity tagged with a
        // researcher's UUID, counts as that researcher.
        Entity attacker = source.m_7639_();
        if(attacker instanceof Vex vex && vex.m_19749_() instanceof PsychoResearcher owner) {
            attacker = owner;
        } else if(attacker != null && attacker.getPersistentData().m_128403_("goldswands_researcher_caster")) {
            // The stored UUID is looked up in the caster's server level. If that entity is missing
            // or isn't a PsychoResearcher, the original attacker is kept.
            if(player.m_284548_().m_8791_(attacker.getPersistentData().m_128342_("goldswands_researcher_caster")) instanceof PsychoResearcher owner)
                attacker = owner;
        }
        // When the caster hits itself, this branch never applies and the nearest-shield rule below
        // is used.
        if((attacker instanceof Player || attacker instanceof DracosisBossEntity) && attacker != player) {
            // Other players and the boss are only stopped by the shield in
            // the hit's own sector.
            if(state.m_128457_("hp" + sector) <= 0F) return;
        } else if(attacker instanceof PsychoResearcher) {
            // A researcher is only stopped while all shields stand.
            if(anyBroken) return;
        } else {
            // Anything else is caught by the nearest surviving shield.
            sector = state.m_128457_("hp" + sector) > 0F ? sector : nearestIntact(state, sector);
            // No shield survives anywhere, so the hit lands.
            if(sector < 0) return;
        }
        // The hit is blocked; a shield loses health at most once per
        // SHIELD_HIT_GAP_TICKS.
        event.setCanceled(true);
        // One timestamp slot per shield, created on this player's first blocked hit.
        long[] lastHit = LAST_HIT.computeIfAbsent(player.m_20148_(), k -> new long[SHIELDS]);
        // Inside the gap the hit stays cancelled; it just costs no health and sets no fire.
        // Example: after a damaging hit at tick 100, a hit at 105 is blocked for free and one at
        // 110 counts again.
        if(now - lastHit[sector] < SHIELD_HIT_GAP_TICKS) return;
        lastHit[sector] = now;
        // Set the attacker on fire, unless it is the caster.
        if(attacker instanceof LivingEntity burned && attacker != player)
            burned.m_20254_(IGNITE_SECONDS);
        // The unclamped result decides the branch below. Example: 5 health and a 3-damage hit
        // leave 2, so only crack effects play. A later 4-damage hit gives -2, which is stored as
        // 0, and the shield breaks.
        float hp = state.m_128457_("hp" + sector) - event.getAmount();
        state.m_128350_("hp" + sector, Math.max(0F, hp));
        ServerLevel level = player.m_284548_();
        // Hit and break effects play at the struck shield's orbit position, one block above the
        // caster's feet.
        double angle = shieldAngle(start, now, 0F, sector);
        double sx = player.m_20185_() + Math.cos(angle) * ORBIT_RADIUS;
        double sz = player.m_20189_() + Math.sin(angle) * ORBIT_RADIUS;
        // A damaged but standing shield sends no sync, because clients receive only the mask and
        // never health values.
        if(hp > 0F) {
            level.m_6263_(null, sx, player.m_20186_() + 1D, sz,
                SoundEvents.f_12346_, SoundSource.PLAYERS, 1F, 0.7F);
            level.m_8767_(ParticleTypes.f_123744_, sx, player.m_20186_() + 1D, sz, 6, 0.2D, 0.4D, 0.2D, 0.02D);
        } else {
            // The shield breaks; losing the last one ends the spell.
            level.m_6263_(null, sx, player.m_20186_() + 1D, sz,
                SoundEvents.f_12347_, SoundSource.PLAYERS, 1.2F, 0.6F);
            level.m_6263_(null, sx, player.m_20186_() + 1D, sz,
                SoundEvents.f_11704_, SoundSource.PLAYERS, 1F, 0.6F);
            level.m_8767_(ParticleTypes.f_123756_, sx, player.m_20186_() + 1D, sz, 8, 0.3D, 0.5D, 0.3D, 0.1D);
            level.m_8767_(ParticleTypes.f_123755_, sx, player.m_20186_() + 1D, sz, 10, 0.3D, 0.5D, 0.3D, 0.02D);
            if(mask(state) == 0) end(player, true);
            else sync(player);
        }
    }

    /** Nearest surviving shield, checking +1, -1, +2, -2 around
     * {@code sector}; -1 if all are gone. */
    private static int nearestIntact(CompoundTag state, int sector) {
        for(int step = 1; step <= SHIELDS / 2; step++) {
            for(int dir : new int[]{1, -1}) {
                int i = Math.floorMod(sector + dir * step, SHIELDS);
                if(state.m_128457_("hp" + i) > 0F) return i;
            }
        }
        return -1;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase, on the server, and only while the spell is on.
        if(event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || !isActive(player)) return;
        CompoundTag state = player.getPersistentData().m_128469_(STATE_TAG);
        long start = state.m_128454_("start");
        long now = player.m_9236_().m_46467_();
        // The caster's box is widened by PUSH_RADIUS sideways and 0.5 up and down. The distance
        // check below trims this square to a circle.
        for(Entity e : player.m_9236_().m_45933_(player, player.m_20191_().m_82377_(PUSH_RADIUS, 0.5D, PUSH_RADIUS))) {
            if(e instanceof HangingEntity || e instanceof Projectile || e.m_5833_()) continue;
            if(e == player.m_20202_() || e.m_20365_(player) || player.m_20363_(e)) continue;
            double dx = e.m_20185_() - player.m_20185_();
            double dz = e.m_20189_() - player.m_20189_();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if(dist > PUSH_RADIUS) continue;
            // An entity at the caster's centre has no direction, so it is pushed along +X, which
            // also avoids a division by zero.
            if(dist < 1.0E-3D) {
                dx = 1D;
                dz = 0D;
                dist = 1D;
            }
            // Only an intact shield in the entity's direction pushes it.
            if(state.m_128457_("hp" + sectorOf(start, now, Math.atan2(dz, dx))) <= 0F) continue;
            // Horizontal velocity is replaced by a PUSH_SPEED vector pointing away from the
            // caster. Vertical speed is kept if it is at least 0.1, otherwise raised to 0.1.
            e.m_20334_(dx / dist * PUSH_SPEED, Math.max(e.m_20184_().f_82480_, 0.1D), dz / dist * PUSH_SPEED);
            e.f_19864_ = true;
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if(!(event.getEntity() instanceof ServerPlayer player)) return;
        // A death clears the cooldown and ends the spell without starting a new one.
        player.getPersistentData().m_128473_(COOLDOWN_START_TAG);
        // end(false) stamps no cooldown. When the spell is already off, the sync still tells
        // clients the cooldown is now -1.
        if(isActive(player)) end(player, false);
        else sync(player);
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if(!(event.getEntity() instanceof ServerPlayer viewer)) return;
        // Nothing is sent about a target whose spell is off.
        if(!(event.getTarget() instanceof Player target) || !isActive(target)) return;
        CompoundTag state = target.getPersistentData().m_128469_(STATE_TAG);
        // Goes only to the new viewer, so it learns the shields of a player who was already
        // casting.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
            new SyncMagmaKingPacket(target.m_19879_(), mask(state),
                state.m_128454_("start"), cooldownStart(target)));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Sent on every login, active or not, so the player's own client gets the current cooldown
        // start.
        if(event.getEntity() instanceof ServerPlayer player) sync(player);
    }

}
