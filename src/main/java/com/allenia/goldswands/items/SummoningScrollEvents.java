/*
 * Runs summoning scrolls and the mobs bound to them from the Forge event bus. Blank-scroll
 * interactions go to PlayerContracts or SummoningScrollLogic, and left-clicks or attacks made with
 * a scroll are cancelled. Contracted summons are kept off their owner and same-owner siblings
 * through target changes, per-tick target checks and attack cancelling, and get regeneration once
 * out of combat and hurt. SummonRegistry is the shared state: it holds the one active entity per
 * contract id, claimed on join and cleared on death, and it banks deaths whose scroll can't be
 * found until SummoningScrollItem's inventory tick calls settlePendingDeath. Damage to a player
 * can fire the secondary triggers of scrolls they carry.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.effects.ModEffectStacking;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Event handlers for summoning scrolls: scroll use, summon friendliness, out-of-combat regeneration,
 *  summon deaths and secondary triggers. */
@Mod.EventBusSubscriber(modid = "goldswands")
public class SummoningScrollEvents {

    /** How often out-of-combat regeneration is refreshed on a summon. */
    private static final int UPKEEP_INTERVAL_TICKS = 20;

    // ---- Scroll use -------------------------------------------------------

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        if (!(held.m_41720_() instanceof SummoningScrollItem)) return;

        // A bound scroll is not used on entities.
        if (SummoningContract.hasContract(held)) return;

        // A blank scroll never strikes. On a creature it attempts the contract; on a player it is
        // handed to PlayerContracts.
        if (event.getTarget() instanceof ServerPlayer sPlayer && player instanceof ServerPlayer sUser) {
            // Cancelling with SUCCESS stops the vanilla interaction with the other player, and the
            // whole contract exchange is left to PlayerContracts.use.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            PlayerContracts.use(sUser.m_284548_(), sUser, held, sPlayer);
            return;
        }
        // Reached when the target is a Player but either side is not a ServerPlayer, so nothing is
        // handed to PlayerContracts.
        if (event.getTarget() instanceof Player) {
            // Any other player target: swallow the interaction, do nothing here.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // Non-living targets and creatures that SummoningTier rejects fall through with the event
        // uncancelled, so normal interaction goes ahead.
        if (!(event.getTarget() instanceof LivingEntity living) || !SummoningTier.isContractable(living)) return;

        // The interaction is cancelled in every case that reaches here, but the contract attempt
        // itself only runs when the level is a ServerLevel.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.m_19078_(player.m_9236_().f_46443_));
        if (player.m_9236_() instanceof ServerLevel level) {
            SummoningScrollLogic.attemptContract(level, player, held, living, event.getHand());
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getItemStack().m_41720_() instanceof SummoningScrollItem) {
            event.setCanceled(true); // never start breaking a block with a scroll
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity().m_21205_().m_41720_() instanceof SummoningScrollItem) {
            event.setCanceled(true); // a scroll never strikes
        }
    }

    /** Stops a contracted summon from targeting its owner or a summon of the same owner. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewTarget();
        // A null new target means the target is being cleared, which is always allowed.
        if (target == null || event.getEntity().m_9236_().f_46443_) return;
        if (!SummonedMobUtil.isContractedSummon(event.getEntity())) return;

        // A summon never targets its owner.
        if (SummonedMobUtil.isOwner(event.getEntity(), target)) {
            event.setCanceled(true);
            return;
        }

        // Summons of the same owner never target each other.
        if (goldswandsIsSibling(event.getEntity(), target)) {
            event.setCanceled(true);
        }
    }

    /** True when both entities are contracted summons owned by the same player. */
    private static boolean goldswandsIsSibling(LivingEntity first, LivingEntity second) {
        // Only the second entity is checked because callers have already confirmed that the first
        // is a contracted summon. A null owner on the first never matches, even when the second
        // also has none.
        if (!SummonedMobUtil.isContractedSummon(second)) return false;
        UUID ownerA = SummonedMobUtil.getOwnerUuid(first);
        UUID ownerB = SummonedMobUtil.getOwnerUuid(second);
        return ownerA != null && ownerA.equals(ownerB);
    }

    /** Low-level backstop: every tick, drop any standing target that belongs to owner or siblings. */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.m_9236_().f_46443_) return;

        if (!SummonedMobUtil.isContractedSummon(living)) return;

        // This works with onChangeTarget by clearing a target that is already held, and it is
        // checked on every tick. Only a Mob has a target to read.
        if (living instanceof Mob mob) {
            LivingEntity target = mob.m_5448_();
            if (target != null
                    && (SummonedMobUtil.isOwner(mob, target) || goldswandsIsSibling(mob, target))) {
                // Passing null drops the target outright rather than choosing another one.
                mob.m_6710_(null);
            }
        }

        // Target clearing above runs on every tick, but regeneration only runs when f_19797_ is a
        // multiple of UPKEEP_INTERVAL_TICKS, so once per 20 ticks.
        if (living.f_19797_ % UPKEEP_INTERVAL_TICKS != 0) return;
        tickOutOfCombatRegen(living);
    }

    /** Regeneration while out of combat and hurt, applied through ModEffectStacking. */
    private static void tickOutOfCombatRegen(LivingEntity summon) {
        // This is the number of ticks since the last markCombat, and 200 or more counts as out of
        // combat. For example, last combat at 1000 and a time of 1150 gives 150, so the
        // regeneration is withdrawn.
        long sinceCombat = summon.m_9236_().m_46467_() - SummonedMobUtil.getLastCombat(summon);
        String source = "summoning_scroll_regen";
        if (sinceCombat < 200 || summon.m_21223_() >= summon.m_21233_()) {
            // In combat or at full health: withdraw the regeneration.
            ModEffectStacking.revoke(summon, source, MobEffects.f_19605_);
            return;
        }
        // The effect lasts 60 ticks and is granted again every 20, so it stays up while the
        // conditions hold. The same source string goes to grant and revoke so the two pair up.
        ModEffectStacking.grant(summon, source, new MobEffectInstance(MobEffects.f_19605_, 60, 1, false, false));
    }

    // ---- Mob friendliness: a summon can never harm its owner --------------

    @SubscribeEvent
    public static void onSummonHitsOwner(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        Entity attacker = event.getSource().m_7639_();
        // Damage that the victim deals to itself, and sources with no attacking entity, are left
        // alone.
        if (attacker == null || attacker == victim) return;
        if (!SummonedMobUtil.isContractedSummon(attacker)) return;

        UUID owner = SummonedMobUtil.getOwnerUuid(attacker);
        // A summon with no owner id has no one to protect.
        if (owner == null) return;
        // Only the owner is covered here; sibling summons hitting each other are not cancelled by
        // this handler.
        if (owner.equals(victim.m_20148_())) {
            event.setCanceled(true);
        }
    }

    // ---- Combat marking and secondary triggers ----------------------------

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity hurt = event.getEntity();
        if (hurt.m_9236_().f_46443_) return;

        // Both sides of a hit involving a summon refresh its combat time, which
        // tickOutOfCombatRegen reads to hold off regeneration.
        if (SummonedMobUtil.isContractedSummon(hurt)) {
            SummonedMobUtil.markCombat(hurt);
        }
        Entity attacker = event.getSource().m_7639_();
        if (attacker != null && SummonedMobUtil.isContractedSummon(attacker)) {
            SummonedMobUtil.markCombat(attacker);
        }

        if (hurt instanceof ServerPlayer sPlayer) {
            boolean attackedByEntity = event.getSource().m_7639_() instanceof LivingEntity;
            // This is health after the hit, worked out before the damage is applied. For example,
            // 10 health and 6 damage gives 4.
            float projectedHealth = sPlayer.m_21223_() - event.getAmount();
            trySecondaryTriggers(sPlayer, attackedByEntity, projectedHealth);
        }
    }

    // ---- Summon death -----------------------------------------------------

    /** Records a contracted summon's death on its scroll, or banks it in the SummonRegistry when the
     *  owner or the scroll can't be found right now. */
    @SubscribeEvent
    public static void onSummonDeath(LivingDeathEvent event) {
        LivingEntity summon = event.getEntity();
        if (summon.m_9236_().f_46443_) return;
        if (!SummonedMobUtil.isContractedSummon(summon)) return;

        UUID contractId = SummonedMobUtil.getContractId(summon);
        UUID ownerUuid = SummonedMobUtil.getOwnerUuid(summon);
        // Without both ids the death can't be tied to a scroll, so nothing is recorded.
        if (contractId == null || ownerUuid == null) return;
        if (summon.m_20194_() == null) return;

        SummonRegistry registry = SummonRegistry.get(summon.m_20194_());
        UUID recorded = registry.activeFor(contractId);
        // A different recorded entity means this one is a stray copy, and returning keeps the live
        // summon's record intact. A missing record still goes on to settle the death.
        if (recorded != null && !recorded.equals(summon.m_20148_())) return;
        // The record is cleared before the scroll is settled, so the next summon to join can claim
        // the contract in onEntityJoin.
        registry.clearActive(contractId);

        // Everything about the death that matters is known now; bank it if the scroll isn't at hand.
        boolean ownerCaused = isKilledBy(event, ownerUuid);
        // The chance at zero prior owner kills and the step from zero to one are taken while the
        // summon still exists, as are the cooldown from m_21233_ and the death tick. This lets a
        // banked PendingDeath be settled later without the entity.
        double breakChance = SummoningTier.breakChance(summon, 0);
        SummonRegistry.PendingDeath pending = new SummonRegistry.PendingDeath(
                ownerCaused,
                breakChance,
                SummoningTier.breakChance(summon, 1) - breakChance,
                SummoningTier.resummonCooldownTicks(summon.m_21233_()),
                summon.m_9236_().m_46467_());
        // The owner is looked up by UUID among online players; an offline owner, or a scroll not
        // found on them, banks the death instead.
        Player ownerNow = summon.m_20194_().m_6846_().m_11259_(ownerUuid);
        ItemStack scroll = ownerNow == null
                ? null
                : SummonedMobUtil.findScrollFor(ownerNow, contractId);
        if (scroll == null) {
            // The death is banked under the contract id, and settlePendingDeath applies it when
            // the scroll next ticks in the owner's inventory.
            registry.addPendingDeath(contractId, pending);
            return;
        }
        applyDeath(ownerNow, scroll, pending);
    }

    /** Settles a death banked while this scroll couldn't be found. Returns true if the contract broke.
     *  Does nothing without a matching banked death. */
    static boolean settlePendingDeath(Player owner, ItemStack scroll) {
        // If any piece is missing, the method returns false without touching the scroll.
        if (!(owner.m_20194_() != null && SummoningContract.hasContract(scroll))) return false;
        UUID contractId = SummoningContract.getContractId(scroll);
        if (contractId == null) return false;
        SummonRegistry.PendingDeath pending = SummonRegistry.get(owner.m_20194_()).takePendingDeath(contractId);
        if (pending == null) return false;
        return applyDeath(owner, scroll, pending);
    }

    /** Owner-caused deaths roll to break the contract; otherwise the resummon cooldown starts from the
     *  death tick. Returns true if the contract broke. */
    private static boolean applyDeath(Player owner, ItemStack scroll, SummonRegistry.PendingDeath pending) {
        // The kill count is read before it is incremented, so the break chance uses the kills
        // before this one; a first owner kill passes 0.
        int ownerKills = SummoningContract.getOwnerCausedDeaths(scroll);
        // The summon reference is cleared and the stored time set to the death tick whether or not
        // the contract then breaks.
        SummoningContract.setSummonedUuid(scroll, null);
        SummoningContract.setStoredAt(scroll, pending.diedAt());
        if (pending.killedByOwner()) {
            SummoningContract.incrementOwnerCausedDeaths(scroll);
            double breakChance = pending.breakChance(ownerKills);
            // A zero chance skips the roll. Otherwise a draw from m_217043_().m_188500_() that
            // falls below the chance breaks the contract.
            if (breakChance > 0 && owner.m_217043_().m_188500_() < breakChance) {
                breakContract(owner, scroll);
                ModAdvancements.award(owner, "breach_of_contract", "done");
                return true;
            }
        }
        long cooldown = pending.cooldownTicks();
        // The cooldown counts from the death tick, not from when a banked death is settled, so
        // time that passed before settling still counts.
        SummoningContract.setCooldownEnd(scroll, pending.diedAt() + cooldown);
        // The message shows whole seconds, so a cooldown of 600 ticks reads as 30s.
        owner.m_5661_(SummoningContract.getContractedName(scroll).m_6881_()
                .m_7220_(Component.m_237113_(" has fallen — resummon in " + (cooldown / 20) + "s")
                .m_130940_(ChatFormatting.GRAY)), true);
        return false;
    }

    /** Only one summon per contract may exist: with no record the joining summon claims the contract,
     *  any other copy is refused. */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;
        if (!SummonedMobUtil.isContractedSummon(entity)) return;
        if (entity.m_20194_() == null) return;

        UUID contractId = SummonedMobUtil.getContractId(entity);
        if (contractId == null) return;
        SummonRegistry registry = SummonRegistry.get(entity.m_20194_());
        UUID recorded = registry.activeFor(contractId);
        // The first copy to join claims the contract. The same entity joining again matches its
        // own record and is allowed in.
        if (recorded == null) {
            registry.setActive(contractId, entity.m_20148_());
        } else if (!recorded.equals(entity.m_20148_())) {
            // Cancelling keeps a second entity for the same contract out of the level.
            event.setCanceled(true);
        }
    }

    private static void breakContract(Player owner, ItemStack scroll) {
        Component name = SummoningContract.getContractedName(scroll);
        // The name is read first. A bound scroll's stack is capped at 1, so taking one item leaves
        // the stack empty.
        scroll.m_41774_(1); // the contract is broken; the parchment is consumed
        owner.m_5661_(name.m_6881_().m_130940_(ChatFormatting.AQUA)
                .m_7220_(Component.m_237113_(" has broken the contract — the scroll is destroyed.")
                .m_130940_(ChatFormatting.RED)), true);
        owner.m_9236_().m_5594_(null, owner.m_20183_(),
                SoundEvents.f_12018_,
                SoundSource.PLAYERS, 1.0F, 0.6F);
    }

    private static boolean isKilledBy(LivingDeathEvent event, UUID ownerUuid) {
        Entity killer = event.getSource().m_7639_();
        // The comparison is by UUID against the owner. A death with no killing entity never counts
        // as owner-caused.
        return killer != null && killer.m_20148_().equals(ownerUuid);
    }

    private static void trySecondaryTriggers(ServerPlayer player, boolean attackedByEntity, float projectedHealth) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // Both inventory lists are scanned, and each eligible scroll is checked and can fire on
        // its own.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            checkScrollTrigger(level, player, stack, attackedByEntity, projectedHealth);
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            checkScrollTrigger(level, player, stack, attackedByEntity, projectedHealth);
        }
    }

    private static void checkScrollTrigger(ServerLevel level, ServerPlayer player, ItemStack stack,
                                           boolean attackedByEntity, float projectedHealth) {
        if (!(stack.m_41720_() instanceof SummoningScrollItem)) return;
        if (!SummoningContract.hasContract(stack)) return;

        // Any of these skips the scroll: no trigger set, a summon that already resolves, or a
        // cooldown end not yet reached.
        SummonTrigger trigger = SummonTrigger.byId(SummoningContract.getSecondaryTrigger(stack));
        if (trigger == SummonTrigger.NONE) return;
        if (SummonedMobUtil.resolveSummon(level, stack) != null) return;
        if (level.m_46467_() < SummoningContract.getCooldownEnd(stack)) return;

        // With a low-health setting of 25 and max health of 20, a projected 4 gives 0.2, which is
        // at or below 0.25, so it fires. A negative projected value also fires.
        boolean fire = switch (trigger) {
            case ON_DAMAGE_TAKEN -> true;
            case ON_ATTACKED_BY_ENTITY -> attackedByEntity;
            case ON_LOW_HEALTH -> {
                float percent = SummoningContract.getLowHealthPercent(stack) / 100.0F;
                yield projectedHealth / player.m_21233_() <= percent;
            }
            default -> false;
        };
        if (fire) {
            // This is reached only when no summon resolves for this scroll and its cooldown has
            // passed.
            SummoningScrollLogic.toggleSummon(level, player, stack);
        }
    }

    // ---- Keep the persisted record fresh while the summon walks -----------

    @SubscribeEvent
    public static void onSummonUpkeep(LivingEvent.LivingTickEvent event) {
        LivingEntity summon = event.getEntity();
        if (summon.m_9236_().f_46443_) return;
        if (!SummonedMobUtil.isContractedSummon(summon)) return;
        if (summon.f_19797_ % 100 != 0) return; // 5s cadence; NBT snapshot only

        UUID contractId = SummonedMobUtil.getContractId(summon);
        UUID ownerUuid = SummonedMobUtil.getOwnerUuid(summon);
        // The short-circuit leaves owner null when the owner id or the server is missing.
        Player owner = ownerUuid == null || summon.m_20194_() == null
                ? null
                : summon.m_20194_().m_6846_().m_11259_(ownerUuid);
        if (contractId == null || owner == null) return;

        // Only a scroll that the online owner carries is refreshed; otherwise the snapshot waits
        // for a later pass.
        ItemStack scroll = SummonedMobUtil.findScrollFor(owner, contractId);
        if (scroll != null) {
            SummoningContract.updateSnapshot(scroll, summon);
        }
    }

    /** Scroll in either hand, or null. */
    @Nullable
    static ItemStack findHeldScroll(Player player) {
        // When both hands hold scrolls, the first hand in InteractionHand.values() order wins.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.m_21120_(hand);
            if (held.m_41720_() instanceof SummoningScrollItem) return held;
        }
        return null;
    }
}
