/*
 * Forge event handlers that enforce the alliance and duel rules, reading alliances from
 * AllianceSavedData and duel state from PvpSocial. protectedFrom is the single test the handlers
 * share: true for allied, distinct players unless those two are duelling each other. Attacks, mob
 * retargeting and newly added harmful effects are cancelled or undone when that test holds, and
 * summons count through the owner SpellKillCredit reports. Lethal damage or a death during a duel
 * becomes a win for the opponent, while logout and server stop clear PvpSocial state and the
 * warning timestamps.
 */
package com.allenia.goldswands.pvp;

import com.allenia.goldswands.spells.SpellKillCredit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Enforces the PvP rules: allies cannot harm each other or each other's summons, by attacks,
 * effects or mob targeting, and a 1v1 duel ends without the loser dying.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class PvpRulesEvents {

    private PvpRulesEvents() {}

    /** Is {@code victim} protected from {@code attacker} right now (ally, while not duelling)? */
    public static boolean protectedFrom(ServerPlayer victim, ServerPlayer attacker) {
        if (victim == attacker) return false;
        // Duelling partners may hurt each other even when allied, so the duel check comes before
        // the alliance lookup.
        if (PvpSocial.areDueling(victim.m_20148_(), attacker.m_20148_())) return false;
        return AllianceSavedData.get(victim.f_8924_).areAllied(victim.m_20148_(), attacker.m_20148_());
    }

    @Nullable
    private static ServerPlayer realPlayer(@Nullable Entity e) {
        // FakePlayer extends ServerPlayer, so it is excluded explicitly and treated like a
        // non-player by every caller of this helper.
        return e instanceof ServerPlayer sp && !(sp instanceof FakePlayer) ? sp : null;
    }

    /**
     * Attacker UUID to the server tick of their last ally warning; entries are dropped on logout
     * and all cleared on server stop.
     */
    private static final Map<UUID, Integer> LAST_WARNING = new HashMap<>();

    /** Cancel any attack by a player on a player (or a player's summon) they are protected from. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_()) return;

        DamageSource src = event.getSource();
        ServerPlayer attacker = SpellKillCredit.attackerOf(src);
        // Damage that SpellKillCredit does not attribute to a player is left untouched.
        if (attacker == null) return;

        ServerPlayer victim = realPlayer(target);
        if (victim != null) {
            if (!protectedFrom(victim, attacker)) return;
            event.setCanceled(true);

            // Warn the attacker only for direct hits, not for projectiles or area damage.
            if (src.m_7639_() == attacker && src.m_7640_() == attacker) {
                warn(attacker, victim);
            }
            return;
        }

        // A non-player target is shielded when its owner is protected from the attacker; hitting
        // one's own summon is not blocked here.
        ServerPlayer owner = SpellKillCredit.ownerOf(target);
        if (owner != null && owner != attacker && protectedFrom(owner, attacker)) {
            event.setCanceled(true); // an ally's summon is not a valid target either
        }
    }

    /** At most one warning per attacker every 20 ticks, so holding a sword on an ally doesn't spam. */
    private static void warn(ServerPlayer attacker, ServerPlayer victim) {
        int now = attacker.f_8924_.m_129921_();
        Integer last = LAST_WARNING.get(attacker.m_20148_());
        // Example: after a warning at tick 100, ticks 101 to 119 give a difference below 20 and
        // send nothing; at tick 120 a new warning goes out.
        if (last != null && now - last < 20) return;
        LAST_WARNING.put(attacker.m_20148_(), now);
        attacker.m_5661_(Component.m_237113_(PvpSocial.name(victim) + " is your ally.")
                .m_130940_(ChatFormatting.GREEN), true);
    }

    /** Mobs must not start targeting a player (or summon) protected from their owner. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity mob = event.getEntity();
        if (mob.m_9236_().m_5776_() || event.getNewTarget() == null) return;
        ServerPlayer owner = SpellKillCredit.ownerOf(mob);
        if (owner == null) return;

        LivingEntity target = event.getNewTarget();
        ServerPlayer victim = realPlayer(target);
        // A non-player target counts through its owner, so an ally's summons are covered too; a
        // target with neither player nor owner is left alone.
        if (victim == null) victim = SpellKillCredit.ownerOf(target);
        // Targets belonging to the mob's own owner are not blocked by this handler; protection is
        // judged from the victim's side.
        if (victim != null && victim != owner && protectedFrom(victim, owner)) {
            event.setCanceled(true);
        }
    }

    /** Newly added harmful effects from a protected-against player's sources are removed. */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        ServerPlayer victim = realPlayer(event.getEntity());
        if (victim == null) return;
        MobEffectInstance inst = event.getEffectInstance();
        // Skipping refreshes matters because the removal below is by effect type and would also
        // strip the instance the player already had.
        if (inst.m_19544_().m_19486_() || event.getOldEffectInstance() != null) return;

        ServerPlayer source = effectSource(event.getEffectSource());
        // With no player resolved from the event's source, SpellKillCredit.attackerOf is tried on
        // a damage source obtained from the victim.
        if (source == null) source = SpellKillCredit.attackerOf(victim.m_269291_().m_269264_());
        if (source != null && protectedFrom(victim, source)) {
            // Removed on a scheduled server task rather than inside the add event.
            MobEffect effect = inst.m_19544_();
            MinecraftServer server = victim.f_8924_;
            // The effect type is captured before the lambda, and the task carries the current
            // tick, so the removal runs later from the server's queue instead of changing effects
            // while the add event is still being handled.
            server.m_6937_(new TickTask(server.m_129921_(),
                    () -> victim.m_21195_(effect)));
        }
    }

    @Nullable
    private static ServerPlayer effectSource(@Nullable Entity src) {
        ServerPlayer sp = realPlayer(src);
        if (sp != null) return sp;
        // Resolution order is the entity itself, a projectile's owner, an area effect cloud's
        // owner, then whatever SpellKillCredit attributes to a damage source built from src; the
        // first real player found is returned.
        if (src instanceof Projectile p) sp = realPlayer(p.m_19749_());
        if (sp == null && src instanceof AreaEffectCloud c) sp = realPlayer(c.m_19749_());
        if (sp == null && src != null) sp = SpellKillCredit.attackerOf(
                src.m_269291_().m_269104_(src, null));
        return sp;
    }

    // --- The 1v1 duel end rule: lethal damage ends the duel instead of killing ---

    /**
     * Block the killing blow while a player is in a 1v1: the duel ends, the opponent wins and
     * the loser is fully restored. Damage that bypasses invulnerability is not intercepted.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        ServerPlayer loser = realPlayer(event.getEntity());
        if (event.isCanceled() || loser == null || !PvpSocial.inDuel(loser.m_20148_())) return;
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        // Only intercept damage lethal to the loser.
        if (event.getAmount() < loser.m_21223_()) return;
        event.setCanceled(true);
        // finishDuel removes both players from the duel map, so afterwards inDuel is false and
        // neither this handler nor onDeath intercepts for them again.
        finishDuel(loser);
    }

    /** The death path of the same rule; a death that bypasses invulnerability forfeits the duel. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent event) {
        ServerPlayer loser = realPlayer(event.getEntity());
        if (loser == null || !PvpSocial.inDuel(loser.m_20148_())) return;
        // Deaths from sources with this tag still end the duel, as a forfeit, but the death goes
        // ahead; only untagged deaths are cancelled and scored as a normal duel loss.
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            forfeit(loser, " died.");
            return;
        }
        event.setCanceled(true);
        finishDuel(loser);
    }

    /** End the duel in the opponent's favour and reset the loser. */
    private static void finishDuel(ServerPlayer loser) {
        UUID winnerId = PvpSocial.endDuel(loser.m_20148_());
        restore(loser);
        MinecraftServer server = loser.f_8924_;
        // The winner may be offline; then the message names "Your opponent" and is sent to the
        // loser alone.
        ServerPlayer winner = winnerId == null ? null : server.m_6846_().m_11259_(winnerId);
        String winName = winner != null ? PvpSocial.name(winner) : "Your opponent";
        Component msg = Component.m_237113_(winName + " won the 1v1 against "
                + PvpSocial.name(loser) + "!").m_130940_(ChatFormatting.GOLD);
        loser.m_213846_(msg);
        if (winner != null) {
            winner.m_213846_(msg);
        }
    }

    private static void restore(ServerPlayer player) {
        player.m_21153_(player.m_21233_());
        player.m_20095_();
        player.m_146917_(0);
        // Collecting first avoids changing the effect collection while it is being iterated.
        List<MobEffect> harmful = new ArrayList<>();
        for (MobEffectInstance inst : player.m_21220_()) {
            if (!inst.m_19544_().m_19486_()) harmful.add(inst.m_19544_());
        }
        harmful.forEach(player::m_21195_);
        player.f_19802_ = 20; // brief invulnerability after the reset
    }

    /** Ends the player's duel, if any, in the opponent's favour and tells both why. */
    public static void forfeit(ServerPlayer player, String suffix) {
        UUID otherId = PvpSocial.endDuel(player.m_20148_());
        // No running duel means no message, which is the usual case on logout.
        if (otherId == null) return;
        MinecraftServer server = player.f_8924_;
        ServerPlayer other = server.m_6846_().m_11259_(otherId);
        // Example with suffix " left the game.": the message reads "<player> left the game.
        // <opponent> wins the 1v1."
        Component msg = Component.m_237113_(PvpSocial.name(player) + suffix + " "
                + (other != null ? PvpSocial.name(other) : "Their opponent")
                + " wins the 1v1.").m_130940_(ChatFormatting.GOLD);
        if (other != null) other.m_213846_(msg);
        player.m_213846_(msg);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Forfeit runs before the requests are cleared, while the leaving player is still
            // recorded in the duel map.
            forfeit(player, " left the game.");
            PvpSocial.clearRequestsInvolving(player.m_20148_());
            LAST_WARNING.remove(player.m_20148_());
        }
    }

    /** Pending requests and duels must not survive into the next server session. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        PvpSocial.clearAll();
        LAST_WARNING.clear();
    }
}
