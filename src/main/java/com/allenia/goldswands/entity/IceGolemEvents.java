/*
 * Manages the snow golems a player summons. summon spawns them and writes their UUIDs, a
 * last-combat tick and a cleared cooldown into the player's persisted NBT. markCombat, run from
 * hurt events and from icicle shots, refreshes that tick. Once a second the player tick resolves
 * the UUIDs, and finalizeCleared drops the list and starts the cooldown when every golem is gone
 * or the melt time has passed. Each state change is pushed to the client through syncState. The
 * other handlers shape owned golems: they cancel two damage types, deny block changes, ignore
 * water in pathing and replace snowballs with a hitscan icicle shot.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncIceGolemStatePacket;
import com.allenia.goldswands.spells.AcidTomePassiveState;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.ParticleBatch;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

// Ice Golem summons: 3 golems per cast (6 with cursed steel) with 20 HP each, tracked by UUID in the
// player's persisted data, melting after a period without combat and followed by a cooldown.
@Mod.EventBusSubscriber(modid = "goldswands")
public class IceGolemEvents {

    // Entity tag holding the owning player's UUID on every summoned golem.
    static final String OWNER_TAG = "GoldswandsIceGolemOwner";
    // What the player's persisted data tracks for the full set of active summons.
    private static final String IDS_TAG = "GoldswandsIceGolemIds";

    /**
     * LAST_COMBAT_TAG holds a game tick. COOLDOWN_END_TAG holds the game tick at which
     * re-summoning opens and is absent while no cooldown has been set.
     */
    private static final String LAST_COMBAT_TAG = "GoldswandsIceGolemLastCombat";
    private static final String COOLDOWN_END_TAG = "GoldswandsIceGolemCooldownEnd";
    private static final int MELT_AFTER_TICKS = 2400; // 2 minutes after last combat (hitting or taking damage)
    private static final int COOLDOWN_TICKS = 1200; // 1 minute before re-summoning after the golem(s) melt

    /**
     * The range is in blocks along the aim line, and the damage is doubled against WildfireEntity.
     */
    private static final double ICICLE_SHOT_RANGE = 30.0;
    private static final float ICICLE_SHOT_DAMAGE = 5.0f;

    public static void summon(ServerLevel level, Player player) {
        long now = level.m_46467_();
        ListTag ids = new ListTag();
        // Sets how many spawn attempts are made: 6 while cursed steel is active for the player,
        // otherwise 3.
        int summonCount = CursedSteelState.isActiveFor(player) ? 6 : 3;
        for (int i = 0; i < summonCount; i++) {
            SnowGolem golem = EntityType.f_20528_.m_20615_(level);
            // A failed spawn is skipped and left out of the list. If the list ends up empty, the
            // next once-a-second check finds nothing alive and starts the cooldown.
            if (golem == null) continue;
            // Gives a random offset in [-2, 2) blocks on each horizontal axis. For example, a roll
            // of 0.9 gives (0.9 - 0.5) * 4 = 1.6.
            double dx = (player.m_217043_().m_188500_() - 0.5) * 4;
            double dz = (player.m_217043_().m_188500_() - 0.5) * 4;
            golem.m_7678_(player.m_20185_() + dx, player.m_20186_(), player.m_20189_() + dz,
                    player.m_217043_().m_188501_() * 360, 0);
            golem.m_21530_(); // summoned golems never despawn on their own
            // Every handler in this class tests for this UUID tag to tell summoned golems apart
            // from other snow golems.
            golem.getPersistentData().m_128362_(OWNER_TAG, player.m_20148_());
            if (AcidTomePassiveState.isActiveThisCast()) {
                golem.getPersistentData().m_128379_("GoldswandsAcidTomeBlessed", true);
            }
            // Max health is raised before health is set, so the 20.0 health is not clamped to the
            // golem's lower default maximum.
            AttributeInstance maxHealth = golem.m_21051_(Attributes.f_22276_);
            if (maxHealth != null) maxHealth.m_22100_(20.0);
            golem.m_21153_(20.0f);
            level.m_7967_(golem);
            // The UUID is recorded as a string tag, which resolveAlive reads back with
            // UUID.fromString.
            ids.add(StringTag.m_129297_(golem.m_20148_().toString()));
        }

        CompoundTag persisted = getPersisted(player);
        // Replaces any earlier list outright, so only this cast's golems are tracked from now on.
        persisted.m_128365_(IDS_TAG, ids);
        persisted.m_128356_(LAST_COMBAT_TAG, now); // spawning counts as combat, starting the melt timer
        persisted.m_128473_(COOLDOWN_END_TAG); // any running cooldown is now moot
        savePersisted(player, persisted);
        // The client is told the golems melt at now + 2400. For example, a cast at tick 10000
        // melts at 12400 unless combat pushes that later.
        syncState(player, true, now + MELT_AFTER_TICKS, 0L);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11986_, player.m_5720_(), 1.0f, 1.0f);
    }

    /** True while at least one of the player's recorded golems is still alive; once none are, the set is cleared and the cooldown starts. */
    public static boolean hasLivingGolems(ServerLevel level, Player player) {
        // Has a side effect: when nothing is alive, this check itself clears the list and starts
        // the cooldown.
        CompoundTag persisted = getPersisted(player);
        List<SnowGolem> alive = resolveAlive(level, persisted);
        if (alive.isEmpty()) finalizeCleared(level, player, persisted);
        return !alive.isEmpty();
    }

    /** Clears IDS_TAG and starts COOLDOWN_TICKS -- only does anything if there was actually a set just being tracked. */
    private static void finalizeCleared(ServerLevel level, Player player, CompoundTag persisted) {
        // Without a tracked list this returns early, so repeated calls do not keep pushing the
        // cooldown end further away.
        if (!persisted.m_128441_(IDS_TAG)) return;
        // For example, at game tick 50000 the cooldown ends at 51200.
        long cooldownEnd = level.m_46467_() + COOLDOWN_TICKS;
        persisted.m_128356_(COOLDOWN_END_TAG, cooldownEnd);
        persisted.m_128473_(IDS_TAG);
        savePersisted(player, persisted);
        syncState(player, false, 0L, cooldownEnd);
    }

    /** Tick at which the current cooldown ends; 0 when no cooldown is running. */
    public static long getCooldownEnd(Player player) {
        // Returns 0 when the tag is missing. The stored tick is not removed once it passes, so
        // callers must compare it with the current game time.
        return getPersisted(player).m_128454_(COOLDOWN_END_TAG);
    }

    public static void resetCooldown(Player player) {
        CompoundTag persisted = getPersisted(player);
        // Does nothing unless a cooldown tag exists. Otherwise it removes the tag and tells the
        // client there is neither a melt time nor a cooldown.
        if (!persisted.m_128441_(COOLDOWN_END_TAG)) return;
        persisted.m_128473_(COOLDOWN_END_TAG);
        savePersisted(player, persisted);
        syncState(player, false, 0L, 0L);
    }

    private static void syncState(Player player, boolean golemAlive, long meltAtTick, long cooldownEndTick) {
        // Persisted data lives server-side only, so the client is sent the state explicitly.
        if (player instanceof ServerPlayer sp) ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> sp),
                new SyncIceGolemStatePacket(golemAlive, meltAtTick, cooldownEndTick));
    }

    /** The golem entities the player's persisted ID list still points at, skipping any that are gone or dead. */
    private static List<SnowGolem> resolveAlive(ServerLevel level, CompoundTag persisted) {
        List<SnowGolem> alive = new ArrayList<>();
        if (!persisted.m_128441_(IDS_TAG)) return alive;
        ListTag ids = persisted.m_128437_(IDS_TAG, 8); // string tags
        for (int i = 0; i < ids.size(); i++) {
            UUID id;
            // A malformed entry is skipped rather than aborting the whole scan.
            try {
                id = UUID.fromString(ids.m_128778_(i));
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            // An entry counts only if the lookup returns a SnowGolem that is still alive. Anything
            // else is silently dropped from the result, although the stored list keeps it.
            if (GolemUtil.findLoaded(level, id) instanceof SnowGolem golem && golem.m_6084_()) alive.add(golem);
        }
        return alive;
    }

    /** All golem state is kept in the persisted sub-compound of the player's persistent data. */
    private static CompoundTag getPersisted(Player player) {
        // The sub-compound read here may not be attached to the player's data yet, so every change
        // must go through savePersisted to be kept.
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
    }

    private static void savePersisted(Player player, CompoundTag persisted) {
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    /** Cancels two damage types for owned golems, depending on their air supply and whether they are burning. */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (event.getEntity() instanceof SnowGolem golem && golem.getPersistentData().m_128403_(OWNER_TAG)) {
            DamageSource source = event.getSource();
            // Both checks apply only to golems carrying the owner tag, so other snow golems keep
            // their normal damage.
            if (source.m_276093_(DamageTypes.f_268722_) && golem.m_20146_() > 0) {
                event.setCanceled(true); // cancelled while the golem still has air
            } else if (source.m_276093_(DamageTypes.f_268468_) && !golem.m_6060_()) {
                event.setCanceled(true); // cancelled while the golem is not burning
            }
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof SnowGolem golem && golem.getPersistentData().m_128403_(OWNER_TAG)) {
            // Any damage that reaches an owned golem counts as combat and restarts its owner's
            // melt timer.
            markCombat(golem);
        }
    }

    /** Owned golems are never allowed to alter blocks, e.g. the snow trail a snow golem leaves as it walks. */
    @SubscribeEvent
    public static void onMobGriefing(EntityMobGriefingEvent event) {
        if (event.getEntity() instanceof SnowGolem golem && golem.getPersistentData().m_128403_(OWNER_TAG)) {
            event.setResult(Event.Result.DENY);
        }
    }

    /** Sets the water path penalty of owned golems to 0 so they path through water, and replaces the
     * snowballs they throw with an icicle shot. */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only the server handles this, since the snowball swap and the path setting rely on
        // server-side entity state.
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof SnowGolem golem && golem.getPersistentData().m_128403_(OWNER_TAG)) {
            // A path cost of 0 makes water tiles as cheap as open ground for this golem.
            golem.m_21441_(BlockPathTypes.WATER, 0.0f);
        } else if (event.getEntity() instanceof Snowball snowball
                && snowball.m_19749_() instanceof SnowGolem shooter
                && shooter.getPersistentData().m_128403_(OWNER_TAG)
                && event.getLevel() instanceof ServerLevel level) {
            // Cancelling the join keeps the snowball out of the world entirely, and the icicle
            // shot is fired in its place. Firing counts as combat.
            event.setCanceled(true);
            markCombat(shooter);
            castIcicleShot(level, shooter);
        }
    }

    // Hitscan from the golem's eyes toward its target, up to ICICLE_SHOT_RANGE and stopped by blocks; the
    // nearest living entity on the line takes the hit. The beam is drawn as particles along the shot.

    static void castIcicleShot(ServerLevel level, SnowGolem golem) {
        LivingEntity target = golem.m_5448_();
        // Fires nothing when the golem has no target or the target is dead.
        if (target == null || !target.m_6084_()) return;

        Vec3 start = golem.m_146892_();
        Vec3 dir = target.m_146892_().m_82546_(start).m_82541_();
        Vec3 end = start.m_82549_(dir.m_82490_(ICICLE_SHOT_RANGE));
        BlockHitResult blockHit = level.m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, golem));
        // A block along the way shortens the segment to the block's hit point.
        if (blockHit.m_6662_() != HitResult.Type.MISS) end = blockHit.m_82450_();

        LivingEntity owner = GolemUtil.getOwner(golem);
        LivingEntity hit = null;
        double best = Double.MAX_VALUE;
        // The box around the segment, grown by 1.0, is only a broad first pass. The real test
        // comes below.
        for (LivingEntity e : level.m_45976_(LivingEntity.class, new AABB(start, end).m_82400_(1.0))) {
            if (e == golem || e == owner || GolemUtil.isSummonedGolem(e) || !e.m_6084_()) continue;
            if (SkyVillageIceGolems.isFriendly(golem, e)) continue;
            // An entity counts only if its bounding box, grown by 0.3, actually intersects the
            // start-to-end segment.
            if (e.m_20191_().m_82400_(0.3).m_82371_(start, end).isEmpty()) continue;
            // Compares squared distances from the golem's eyes, so the closest candidate on the
            // line wins.
            double d = e.m_20238_(start);
            if (d < best) {
                best = d;
                hit = e;
            }
        }
        // When something is hit, the drawn beam stops at that entity's eyes rather than at full
        // range.
        if (hit != null) end = hit.m_146892_();

        level.m_6263_(null, golem.m_20185_(), golem.m_20186_(), golem.m_20189_(),
                SoundEvents.f_11687_, golem.m_5720_(), 1.0f, 1.0f);
        double length = start.m_82554_(end);
        ParticleBatch particles = new ParticleBatch(level);
        // Places one particle every 0.5 blocks. For example, a length of 10 gives 20 particles, at
        // t = 0 through 9.5.
        for (double t = 0; t < length; t += 0.5) {
            Vec3 pos = start.m_82549_(dir.m_82490_(t));
            particles.add(ParticleTypes.f_175821_, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
        particles.send();

        if (hit != null) {
            // For example, a WildfireEntity takes 5.0 * 2 = 10 damage, and anything else takes 5.
            float multiplier = hit instanceof WildfireEntity ? 2.0f : 1.0f;
            hit.m_6469_(golem.m_269291_().m_269333_(golem), ICICLE_SHOT_DAMAGE * multiplier);
        }
    }

    private static void markCombat(SnowGolem golem) {
        if (!(golem.m_9236_() instanceof ServerLevel level)) return;
        // Assumes the owner tag exists; both callers check for it before calling.
        UUID owner = golem.getPersistentData().m_128342_(OWNER_TAG);
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(owner);
        // If the owner is offline, no combat is recorded, so the melt timer keeps running from the
        // last saved tick.
        if (player == null) return;
        long now = level.m_46467_();
        CompoundTag persisted = getPersisted(player);
        persisted.m_128356_(LAST_COMBAT_TAG, now);
        savePersisted(player, persisted);
        syncState(player, true, now + MELT_AFTER_TICKS, 0L);
    }

    // On login the client is sent the current golem state.
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // This check may itself start the cooldown, so persisted is read only after it, to
            // pick up the new cooldown end.
            boolean hasAlive = hasLivingGolems(sp.m_284548_(), sp);
            CompoundTag persisted = getPersisted(sp);
            // The melt time is rebuilt as the stored last-combat tick plus 2400.
            if (hasAlive) syncState(sp, true, persisted.m_128454_(LAST_COMBAT_TAG) + MELT_AFTER_TICKS, 0L);
            else syncState(sp, false, 0L, persisted.m_128454_(COOLDOWN_END_TAG));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs at the end of the tick, on the server only.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // The player's own tick counter limits the check to once every 20 ticks.
        if (player.f_19797_ % 20 != 0) return;

        ServerLevel level = player.m_284548_();
        CompoundTag persisted = getPersisted(player);
        if (!persisted.m_128441_(IDS_TAG)) return;
        List<SnowGolem> alive = resolveAlive(level, persisted);
        if (alive.isEmpty()) {
            finalizeCleared(level, player, persisted);
            return;
        }
        long lastCombat = persisted.m_128454_(LAST_COMBAT_TAG);
        // For example, with the last combat at tick 10000, the golems melt on the first check at
        // or after tick 12400.
        if (level.m_46467_() - lastCombat >= MELT_AFTER_TICKS) {
            // Each golem is removed before finalizeCleared, which then starts the cooldown and
            // syncs the client.
            for (SnowGolem golem : alive) golem.m_146870_();
            finalizeCleared(level, player, persisted);
            player.m_213846_(Component.m_237113_("Your golems have melted"));
        }
    }
}
