/*
 * Runs a sprint-charged attack that each player carries in a "PlayerPersisted" compound inside
 * Forge persistent data. start or inheritCharge arms it, and while the player is armed each server
 * tick of sprinting counts up; every 200 ticks the level rises, and a speed effect is granted at
 * that level. The next melee swing is cancelled and becomes a 30-block beam that deals the stored
 * level times a multiplier captured at cast time, then stores a cooldown end two minutes later.
 * After changes to the armed state, level or cooldown, a packet sends them to the owning client.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncStaticSpringsStatePacket;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.FalseGodState;
import com.allenia.goldswands.spells.ModDamageSources;
import com.allenia.goldswands.spells.PerfectLieState;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "goldswands")
public class StaticSpringsEvents
{
    /**
     * Every tag key lives in the shared persisted compound, so the prefix keeps these keys apart
     * from other keys stored there.
     */
    private static final String ARMED_TAG = "GoldswandsStaticSpringsArmed";
    private static final String SPRINT_TICKS_TAG = "GoldswandsStaticSpringsSprintTicks";
    private static final String LEVEL_TAG = "GoldswandsStaticSpringsLevel";
    private static final String COOLDOWN_END_TAG = "GoldswandsStaticSpringsCooldownEnd";
    private static final String DAMAGE_MULT_TAG = "GoldswandsStaticSpringsDamageMult";
    private static final String TRUE_DAMAGE_TAG = "GoldswandsStaticSpringsTrueDamage";
    private static final String GUARANTEED_TAG = "GoldswandsStaticSpringsGuaranteed";

    private static final int TICKS_PER_LEVEL = 200;
    /**
     * 20 * 60 * 2 = 2400 ticks, two minutes at 20 ticks per second.
     */
    private static final int COOLDOWN_TICKS = 20 * 60 * 2;
    private static final double BEAM_RANGE = 30.0;

    public static boolean isArmed(Player player)
    {
        CompoundTag root = getPersisted(player);
        return root.m_128471_(ARMED_TAG);
    }

    public static long getCooldownEnd(Player player)
    {
        CompoundTag root = getPersisted(player);
        return root.m_128454_(COOLDOWN_END_TAG);
    }

    public static int getLevel(Player player)
    {
        CompoundTag root = getPersisted(player);
        return root.m_128451_(LEVEL_TAG);
    }

    /**
     * Merges a charge passed in from elsewhere: a non-positive level does nothing, and an existing
     * level is never lowered.
     */
    public static void inheritCharge(Player player, int level)
    {
        if (level <= 0)
        {
            return;
        }

        CompoundTag root = getPersisted(player);
        // An unarmed player starts fresh, with no cooldown and no cast-time multiplier or flags;
        // tryDischarge then falls back to a multiplier of 1.0.
        if (!root.m_128471_(ARMED_TAG))
        {
            root.m_128379_(ARMED_TAG, true);
            root.m_128405_(SPRINT_TICKS_TAG, 0);
            root.m_128473_(COOLDOWN_END_TAG);
            root.m_128473_(DAMAGE_MULT_TAG);
            root.m_128473_(TRUE_DAMAGE_TAG);
            root.m_128473_(GUARANTEED_TAG);
        }
        // Keeps the higher level, so an existing 3 merged with an inherited 5 gives 5, and an
        // inherited 2 leaves 3.
        int merged = Math.max(root.m_128451_(LEVEL_TAG), level);
        root.m_128405_(LEVEL_TAG, merged);
        savePersisted(player, root);
        syncState(player, true, merged, 0L);
    }

    /**
     * Arms a new cast at level 0 and snapshots the modifiers that apply right now, so later
     * changes to those states don't alter this charge's damage.
     */
    public static void start(Level level, Player player)
    {
        CompoundTag root = getPersisted(player);
        root.m_128379_(ARMED_TAG, true);
        root.m_128405_(SPRINT_TICKS_TAG, 0);
        root.m_128405_(LEVEL_TAG, 0);
        root.m_128473_(COOLDOWN_END_TAG);
        // The multiplier stored here is the global damage multiplier scaled by the player's
        // cursed-steel factor; it is read back only at discharge.
        root.m_128350_(DAMAGE_MULT_TAG,
            ModDamageSources.damageMultiplier() * CursedSteelState.damageFactorFor(player));
        root.m_128379_(TRUE_DAMAGE_TAG, FalseGodState.isActive(player));
        root.m_128379_(GUARANTEED_TAG, PerfectLieState.isGuaranteedThisCast());
        savePersisted(player, root);
        GamblerArmedState.markStaticSprings(player, GamblerTomeCastState.isActive(player));
        syncState(player, true, 0, 0L);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11736_, player.m_5720_(), 0.8f, 1.4f);
    }

    /**
     * Drops the charge and cooldown on death. The multiplier and true-damage tags stay in place,
     * and start overwrites both on the next cast.
     */
    public static void clearOnDeath(Player player)
    {
        CompoundTag root = getPersisted(player);
        root.m_128473_(ARMED_TAG);
        root.m_128473_(SPRINT_TICKS_TAG);
        root.m_128473_(LEVEL_TAG);
        root.m_128473_(COOLDOWN_END_TAG);
        root.m_128473_(GUARANTEED_TAG);
        savePersisted(player, root);
        GamblerArmedState.markStaticSprings(player, false);
        syncState(player, false, 0, 0L);
    }

    /**
     * On a non-server Player nothing is sent, so these calls are harmless on the client side.
     */
    private static void syncState(Player player, boolean armed, int level, long cooldownEnd)
    {
        if (player instanceof ServerPlayer serverPlayer)
        {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                new SyncStaticSpringsStatePacket(armed, level, cooldownEnd));
        }
    }

    private static CompoundTag getPersisted(Player player)
    {
        return player.getPersistentData().m_128469_("PlayerPersisted");
    }

    /**
     * Every change to the compound is followed by this write-back under the same key, so the tag
     * maps stay in step.
     */
    private static void savePersisted(Player player, CompoundTag root)
    {
        player.getPersistentData().m_128365_("PlayerPersisted", root);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event)
    {
        // Acts once per tick, in the END phase and on the server only; otherwise sprint ticks
        // could be counted twice or on the client.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_())
        {
            return;
        }
        if (!(event.player instanceof ServerPlayer player))
        {
            return;
        }

        CompoundTag root = getPersisted(player);
        if (!root.m_128471_(ARMED_TAG))
        {
            return;
        }

        int level = root.m_128451_(LEVEL_TAG);
        // Progress needs sprinting without a break: any tick without sprint resets the partial
        // count below, so sprinting for 150 ticks and then stopping loses those 150.
        if (player.m_20142_())
        {
            int sprintTicks = root.m_128451_(SPRINT_TICKS_TAG) + 1;
            boolean leveledUp = false;
            if (sprintTicks >= TICKS_PER_LEVEL)
            {
                // Subtracting instead of zeroing keeps the remainder, though with one increment
                // per tick the count reaches exactly 200 and drops to 0.
                sprintTicks -= TICKS_PER_LEVEL;
                if (GamblerArmedState.isStaticSpringsArmed(player))
                {
                    // Gamble roll: about a 70% chance of +2 levels; otherwise -1, floored at 0, so
                    // level 0 stays 0 and level 3 becomes 2.
                    boolean wonLevels = player.m_217043_().m_188500_() < 0.7;
                    GamblersFallacyState.reportGamble(player, wonLevels);
                    if (wonLevels)
                    {
                        level += 2;
                    }
                    else
                    {
                        level = Math.max(0, level - 1);
                    }
                }
                else
                {
                    level++;
                }
                leveledUp = true;
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11871_, player.m_5720_(), 0.6f, 1.2f);
            }
            root.m_128405_(SPRINT_TICKS_TAG, sprintTicks);
            root.m_128405_(LEVEL_TAG, level);
            savePersisted(player, root);
            if (leveledUp)
            {
                // The client is only told about level changes, not about every sprint tick, which
                // keeps packet traffic low.
                syncState(player, true, level, 0L);
            }
        }
        else if (root.m_128451_(SPRINT_TICKS_TAG) > 0)
        {
            root.m_128405_(SPRINT_TICKS_TAG, 0);
            savePersisted(player, root);
        }

        // The effect lasts 30 ticks and is re-granted each armed tick, so it holds while charged
        // and fades soon after. The amplifier is level - 1, so level 3 gives amplifier 2, the
        // third tier.
        if (level > 0)
        {
            ModEffectStacking.grant(player, "static_springs_speed",
                new MobEffectInstance(MobEffects.f_19596_, 30, level - 1, false, false));
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event)
    {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_())
        {
            return;
        }
        if (!(player instanceof ServerPlayer serverPlayer))
        {
            return;
        }
        // At level 0 the normal attack goes ahead; only a charged player has the hit cancelled and
        // turned into a beam.
        if (!isArmed(player) || getPersisted(player).m_128451_(LEVEL_TAG) <= 0)
        {
            return;
        }

        event.setCanceled(true);
        tryDischarge(serverPlayer);
    }

    /**
     * Consumes the charge: the values are read first, and all armed state is cleared before the
     * beam fires, so a second call finds the player unarmed and returns.
     */
    public static void tryDischarge(ServerPlayer player)
    {
        if (!(player.m_9236_() instanceof ServerLevel level))
        {
            return;
        }

        CompoundTag root = getPersisted(player);
        if (!root.m_128471_(ARMED_TAG))
        {
            return;
        }
        int damage = root.m_128451_(LEVEL_TAG);
        if (damage <= 0)
        {
            return;
        }
        // An absent multiplier, as after inheritCharge on an unarmed player, counts as 1.0.
        float damageMult = root.m_128441_(DAMAGE_MULT_TAG) ? root.m_128457_(DAMAGE_MULT_TAG) : 1.0f;
        boolean trueDamage = root.m_128471_(TRUE_DAMAGE_TAG);
        boolean guaranteed = root.m_128471_(GUARANTEED_TAG);

        root.m_128473_(ARMED_TAG);
        root.m_128473_(SPRINT_TICKS_TAG);
        root.m_128473_(LEVEL_TAG);
        root.m_128473_(GUARANTEED_TAG);
        // The cooldown end is an absolute game time, sent to the client so it can count down
        // against the same clock.
        long cooldownEnd = level.m_46467_() + COOLDOWN_TICKS;
        root.m_128356_(COOLDOWN_END_TAG, cooldownEnd);
        savePersisted(player, root);
        GamblerArmedState.markStaticSprings(player, false);
        // Removes the sprint speed right away rather than waiting for the last 30-tick grant to
        // run out.
        ModEffectStacking.revoke(player,
            "static_springs_speed", MobEffects.f_19596_);
        syncState(player, false, 0, cooldownEnd);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12090_, player.m_5720_(), 1.0f, 1.5f);

        fireBeam(player, level, damage, damageMult, trueDamage, guaranteed);
    }

    private static final Vector3f YELLOW = new Vector3f(1.00f, 1.00f, 0.00f);

    /**
     * The beam stops at the first solid block collider, ignoring fluids, within 30 blocks of the
     * eyes. Damage is level times multiplier, so level 4 at 1.5 deals 6.0.
     */
    private static void fireBeam(ServerPlayer player, ServerLevel level, int damage, float damageMult, boolean trueDamage, boolean guaranteed)
    {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 fullEnd = start.m_82549_(look.m_82490_(BEAM_RANGE));

        BlockHitResult blockHit = level.m_45547_(new ClipContext(start, fullEnd,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // If nothing is hit, the beam runs its full 30 blocks.
        Vec3 beamEnd = blockHit.m_6662_() == HitResult.Type.BLOCK ? blockHit.m_82450_() : fullEnd;

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12089_, player.m_5720_(), 0.6f, 1.4f);

        DustParticleOptions dust = new DustParticleOptions(YELLOW, 1.0f);
        double length = start.m_82554_(beamEnd);
        // One particle every half block: a 10-block beam draws 20 particles, at t = 0 through 9.5.
        for (double t = 0; t < length; t += 0.5)
        {
            Vec3 pos = start.m_82549_(look.m_82490_(t));
            level.m_8767_(dust, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
        }

        LivingEntity target = getFirstBeamTarget(player, level, start, beamEnd, guaranteed);
        if (target != null)
        {
            // True damage applies if the cast had either the false-god flag or a guaranteed hit;
            // otherwise the level's ordinary player-attack source is used.
            DamageSource damageSource = (trueDamage || guaranteed)
                ? ModDamageSources.trueDamage(level, player)
                : level.m_269111_().m_269075_(player);
            target.m_6469_(damageSource, damage * damageMult);
        }
    }

    /**
     * Picks the living entity nearest the beam start whose box, grown by 0.3, meets the beam
     * segment.
     */
    private static LivingEntity getFirstBeamTarget(Player player, Level level, Vec3 start, Vec3 end, boolean guaranteed)
    {
        // A coarse broad-phase box around the segment, padded by 3 blocks while the false-god
        // state is active and by 1 otherwise; the exact segment test below then filters the
        // candidates.
        AABB searchBox = new AABB(start, end).m_82400_(FalseGodState.isActive(player) ? 3.0 : 1.0);
        LivingEntity closest = null;
        double closestDistSq = Double.MAX_VALUE;
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, searchBox))
        {
            if (entity == player)
            {
                continue;
            }
            AABB box = entity.m_20191_().m_82400_(0.3);
            var hit = box.m_82371_(start, end);
            if (hit.isEmpty())
            {
                continue;
            }
            // Distance is measured from the beam start to the entity's position, not to the point
            // where the beam hits it.
            double distSq = entity.m_20275_(start.f_82479_, start.f_82480_, start.f_82481_);
            if (distSq < closestDistSq)
            {
                closestDistSq = distSq;
                closest = entity;
            }
        }
        // With a guaranteed cast and no entity on the line, a fallback target is asked for within
        // the beam's actual length.
        if (closest == null && guaranteed)
        {
            closest = PerfectLieState.fallbackTarget(player, level, start.m_82554_(end));
        }
        return closest;
    }
}
