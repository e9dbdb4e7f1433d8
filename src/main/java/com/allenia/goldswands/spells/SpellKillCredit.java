/*
 * Tracks which player should be credited when spells harm others indirectly, through spell-spawned
 * entities, summons, lightning or effects. Two static slots hold the crediting player: castCaster
 * spans a whole cast between beginCast and endCast, and ambient is swapped in and restored by
 * runCredited. currentCaster prefers ambient over castCaster. While either slot is set, onSpawn
 * stamps new non-living entities with the caster's UUID, which taggedCaster later reads back from
 * damage sources. onHurt, onLightning and onEffect resolve a player and call credit, which stores
 * a UUID and an expiry time on the victim; onDeath reads that record back through
 * rememberedCredit, and every beginCast must be followed by endCast.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.GolemUtil;
import com.allenia.goldswands.items.SummonedMobUtil;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Credits the casting player for damage, effects and kills caused by spells.
 *
 * <ul>
 *   <li>While a spell cast runs it remembers the caster; every non-living
 *       entity that joins the level during the cast is stamped with the
 *       caster's UUID, and lightning bolts get the caster as their cause.</li>
 *   <li>{@link LivingHurtEvent} and {@link MobEffectEvent.Added} record the
 *       credited player on the victim, together with the game time until
 *       which that credit stays valid.</li>
 *   <li>{@link #onDeath} (at HIGHEST) restores a still-valid recorded credit
 *       as the victim's last player attacker when no player killed it
 *       directly.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class SpellKillCredit {

    /**
     * Key under which onSpawn stores the caster UUID in a spawned entity's persistent data;
     * isSpellHit treats its mere presence as a mark of a spell-made entity.
     */
    private static final String SPAWN_TAG = "goldswands_credit_caster";
    /**
     * Key of the victim-side compound holding Player (a UUID) and Until (a game time), written by
     * credit and read by rememberedCredit.
     */
    private static final String CREDIT_TAG = "goldswands_kill_credit";
    /** Minimum time a recorded credit stays valid. */
    private static final int CREDIT_TICKS = 600;

    /** The caster of the spell cast currently running. */
    @Nullable
    private static ServerPlayer castCaster;
    /**
     * The player credited for the action currently run by
     * {@link #runCredited}; takes precedence over {@link #castCaster}.
     */
    @Nullable
    private static ServerPlayer ambient;

    private SpellKillCredit() {}

    /** Records the caster of the first spell in a cast; ignored until {@link #endCast}. */
    public static void beginCast(Player player) {
        // Only the first call in a cast takes effect, so chained spells keep the original caster;
        // calls made while ModEffectStacking.inSpellCast() is false are ignored.
        if (castCaster != null || !ModEffectStacking.inSpellCast()) return;
        if (player instanceof ServerPlayer sp && !(player instanceof FakePlayer)) {
            castCaster = sp;
        }
    }

    /** Clears the recorded cast caster. */
    public static void endCast() {
        // Unconditional, so a single endCast clears the caster no matter how many beginCast calls
        // the cast made.
        castCaster = null;
    }

    /** Runs {@code action} with its effects credited to {@code player}. */
    public static void runCredited(@Nullable Entity player, Runnable action) {
        // Saving and restoring the previous value lets calls nest: an inner call for another
        // player hands credit back to the outer player when it returns.
        ServerPlayer previous = ambient;
        // A null, non-server or fake player leaves ambient unchanged, so the action is credited to
        // whoever was already ambient, or else to castCaster.
        if (player instanceof ServerPlayer sp && !(player instanceof FakePlayer)) {
            ambient = sp;
        }
        try {
            action.run();
        } finally {
            // The finally restores ambient even when the action throws, so credit never carries
            // over into later unrelated events.
            ambient = previous;
        }
    }

    @Nullable
    private static ServerPlayer currentCaster() {
        // Example: inside runCredited(A, ...) during a cast by B, results are credited to A;
        // outside it they go to B.
        return ambient != null ? ambient : castCaster;
    }

    /** Whether a damage source came from a spell cast or a spell-spawned entity. */
    public static boolean isSpellHit(DamageSource source) {
        Entity direct = source.m_7640_();
        // True for every source while a cast is recorded; otherwise only when the source's m_7640_
        // entity carries the spawn stamp, whichever player that stamp names.
        return castCaster != null
                || (direct != null
                && direct.getPersistentData().m_128403_(SPAWN_TAG));
    }

    /** Sets the player as the cause of the lightning bolt. */
    public static void setBoltCause(LightningBolt bolt, @Nullable Entity player) {
        if (player instanceof ServerPlayer sp && !(player instanceof FakePlayer)) {
            bolt.m_20879_(sp);
        }
    }

    /**
     * The player credited for a death: the attacker if it is a player,
     * otherwise the victim's kill-credit holder if that is a player.
     */
    @Nullable
    public static Player killerOf(LivingDeathEvent event) {
        // Unlike attackerOf, this returns a fake player attacker as it is.
        if (event.getSource().m_7639_() instanceof Player attacker) {
            return attacker;
        }
        // Returns null when neither is a player, leaving the meaning of an uncredited death to the
        // caller.
        return event.getEntity().m_21232_() instanceof Player credited
                ? credited : null;
    }

    /**
     * The player credited for direct, spell and spell-owned damage: the
     * attacking player, a caster tagged on the source entities, the owner of
     * the source entities, or the current caster.
     */
    @Nullable
    public static ServerPlayer attackerOf(DamageSource source) {
        if (source.m_7639_() instanceof ServerPlayer direct) {
            // A fake player attacker yields null at once, with no fallback to tags or owners.
            return direct instanceof FakePlayer ? null : direct;
        }
        // Lookup order: the caster stamped on the m_7640_ entity, then on the m_7639_ entity, then
        // the owner of the m_7639_ entity, then of the m_7640_ entity, then the current caster;
        // the first non-null wins.
        ServerPlayer player = taggedCaster(source.m_7640_());
        if (player == null) {
            player = taggedCaster(source.m_7639_());
        }
        if (player == null) {
            player = ownerOf(source.m_7639_());
        }
        if (player == null) {
            player = ownerOf(source.m_7640_());
        }
        if (player == null) {
            player = currentCaster();
        }
        return player;
    }

    /** The player owning this entity, if any. */
    @Nullable
    public static ServerPlayer ownerOf(@Nullable Entity entity) {
        // Players are excluded, so a player attacker is never credited to another player as its
        // owner.
        if (entity == null || entity instanceof Player) return null;
        // Three owner sources are tried in order (GolemUtil via summonOwner, SummonedMobUtil, then
        // the tame owner of an OwnableEntity), and fake players are rejected at each step.
        ServerPlayer owner = summonOwner(entity);
        if (owner != null) return owner;
        if (SummonedMobUtil.getOwner(entity) instanceof ServerPlayer sp
                && !(sp instanceof FakePlayer)) {
            return sp;
        }
        return entity instanceof OwnableEntity tame
                && tame.m_269323_() instanceof ServerPlayer sp
                && !(sp instanceof FakePlayer)
                ? sp : null;
    }

    /**
     * Makes the player the victim's last player attacker and remembers the
     * credit for at least {@link #CREDIT_TICKS}, extending an existing credit
     * for the same player.
     */
    private static void credit(LivingEntity victim, ServerPlayer player, int ticks) {
        // A player is never credited for harming themself.
        if (victim == player || player instanceof FakePlayer) return;
        victim.m_6598_(player);
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Player", player.m_20148_());
        // Example: crediting at game time 1000 with ticks 0 gives until = 1000 + max(600, 0) =
        // 1600; with ticks 900 it gives 1900.
        long until = victim.m_9236_().m_46467_() + Math.max(CREDIT_TICKS, ticks);
        CompoundTag old = victim.getPersistentData().m_128469_(CREDIT_TAG);
        // Only a record for the same UUID can keep a later expiry: if it held 2000, until stays
        // 2000 rather than falling to 1600. A record for another player is simply replaced.
        if (old.m_128403_("Player") && old.m_128342_("Player").equals(player.m_20148_())) {
            until = Math.max(until, old.m_128454_("Until"));
        }
        tag.m_128356_("Until", until);
        // Always written as a fresh compound, so the stored record holds exactly Player and Until.
        victim.getPersistentData().m_128365_(CREDIT_TAG, tag);
    }

    /** The caster recorded on an entity by {@link #onSpawn}. */
    @Nullable
    private static ServerPlayer taggedCaster(@Nullable Entity entity) {
        // The UUID resolves only against players currently on the server, so a stamp naming a
        // player who has left yields null.
        if (entity != null && entity.getPersistentData().m_128403_(SPAWN_TAG)) {
            return playerByUuid(entity,
                    entity.getPersistentData().m_128342_(SPAWN_TAG));
        }
        return null;
    }

    @Nullable
    private static ServerPlayer rememberedCredit(LivingEntity victim) {
        CompoundTag tag = victim.getPersistentData().m_128469_(CREDIT_TAG);
        // A missing or expired record gives null but is not removed. With Until 1600 the credit
        // still holds at time 1600 and is gone at 1601.
        if (!tag.m_128403_("Player")
                || victim.m_9236_().m_46467_() > tag.m_128454_("Until")) {
            return null;
        }
        return playerByUuid(victim, tag.m_128342_("Player"));
    }

    @Nullable
    private static ServerPlayer playerByUuid(Entity context, UUID id) {
        // When the level's m_7654_() is null no player can be found, so the lookup returns null
        // instead of failing.
        if (context.m_9236_().m_7654_() == null) return null;
        ServerPlayer found =
                context.m_9236_().m_7654_().m_6846_().m_11259_(id);
        return found instanceof FakePlayer ? null : found;
    }

    /** The player owning a non-player living attacker, if any. */
    @Nullable
    private static ServerPlayer summonOwner(@Nullable Entity attacker) {
        // Only non-player living entities can have a GolemUtil owner here.
        if (!(attacker instanceof LivingEntity living) || attacker instanceof Player) {
            return null;
        }
        LivingEntity owner = GolemUtil.getOwner(living);
        return owner instanceof ServerPlayer sp && !(owner instanceof FakePlayer)
                ? sp : null;
    }

    /** Stamps the spell key and caster onto non-living entities spawned during a cast. */
    @SubscribeEvent
    public static void onSpawn(EntityJoinLevelEvent event) {
        // Client-side joins and entities loaded from disk are skipped, so only fresh spawns are
        // stamped and a reload never stamps an entity with whoever happens to be casting then.
        if (event.getLevel().m_5776_() || event.loadedFromDisk()) return;
        ServerPlayer caster = currentCaster();
        var entity = event.getEntity();
        // The spell key is written independently of the caster, so a non-living spawn can carry a
        // key without a caster stamp.
        String spellKey = CurrentSpellKey.get();
        if (spellKey != null && !(entity instanceof LivingEntity)) {
            entity.getPersistentData().m_128359_("goldswands_spell_key", spellKey);
        }
        // Living spawns are never stamped; their damage is credited through ownerOf or summonOwner
        // instead.
        if (caster == null || entity instanceof LivingEntity) return;
        // The stamped caster lets later damage from this entity be credited.
        entity.getPersistentData().m_128362_(SPAWN_TAG, caster.m_20148_());
        // A bolt that already has a cause keeps it, so a cause set through setBoltCause is never
        // replaced by the cast caster.
        if (entity instanceof LightningBolt bolt && bolt.m_147158_() == null) {
            bolt.m_20879_(caster);
        }
    }

    /**
     * Credits the bolt's cause, or the caster tagged on the bolt, for a
     * living entity struck by lightning.
     */
    @SubscribeEvent
    public static void onLightning(EntityStruckByLightningEvent event) {
        // Non-living entities struck by lightning get no credit record.
        if (event.getEntity().m_9236_().m_5776_()
                || !(event.getEntity() instanceof LivingEntity victim)) {
            return;
        }

        LightningBolt bolt = event.getLightning();
        ServerPlayer player = bolt.m_147158_();
        // The stamp covers bolts spawned during a cast whose cause was never set.
        if (player == null) player = taggedCaster(bolt);
        if (player != null) {
            // Passing 0 ticks gives the minimum lifetime of CREDIT_TICKS.
            credit(victim, player, 0);
        }
    }

    /** Records the credited player whenever a living entity is hurt. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        DamageSource source = event.getSource();
        // A direct server-player attacker ends the lookup even when it is a fake player, in which
        // case nothing is recorded.
        if (source.m_7639_() instanceof ServerPlayer direct) {
            if (!(direct instanceof FakePlayer)) credit(victim, direct, 0);
            return;
        }
        // Same order as attackerOf, except that only summonOwner is consulted and a still-valid
        // remembered credit is the last fallback; any hit with no traceable source therefore
        // renews an earlier credit for another 600 ticks.
        ServerPlayer player = taggedCaster(source.m_7640_());
        if (player == null) player = taggedCaster(source.m_7639_());
        if (player == null) player = summonOwner(source.m_7639_());
        // The current caster comes before the remembered credit, so damage during a cast goes to
        // that caster even if another player held the victim's credit.
        if (player == null) player = currentCaster();
        if (player == null) player = rememberedCredit(victim);
        if (player != null) credit(victim, player, 0);
    }

    /** Credits the current caster for harmful effects applied during a spell. */
    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Added event) {
        ServerPlayer caster = currentCaster();
        if (caster == null || event.getEntity().m_9236_().m_5776_()) return;
        MobEffectInstance effect = event.getEffectInstance();
        // Effects whose type reports m_19486_() give no credit.
        if (effect.m_19544_().m_19486_()) return;
        // The credit lasts the effect's duration plus 100 ticks, but never less than CREDIT_TICKS:
        // a 200-tick effect gives max(600, 300) = 600 and a 1000-tick effect gives 1100. When
        // m_267577_() is true, the flat 600 is used.
        credit(event.getEntity(), caster, effect.m_267577_()
                ? CREDIT_TICKS
                : effect.m_19557_() + 100);
    }

    /**
     * Restores a still-valid recorded credit as the victim's last player
     * attacker when neither the damage source nor the kill credit is a player.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Skipped when a player already holds the kill, so a direct player kill is never
        // overwritten.
        if (victim.m_9236_().m_5776_()
                || event.getSource().m_7639_() instanceof Player
                || victim.m_21232_() instanceof Player) return;
        // HIGHEST priority lets death listeners at lower priority see the restored attacker.
        ServerPlayer player = rememberedCredit(victim);
        if (player != null) victim.m_6598_(player);
    }
}
