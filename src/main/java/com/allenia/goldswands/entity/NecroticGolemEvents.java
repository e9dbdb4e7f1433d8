/*
 * Summons a batch of owner-tagged golems for a player, keeps the player's persisted data in step
 * with them, and removes them after a stretch with no combat. summon writes the golem UUIDs and a
 * last-combat tick into the player's persisted tag. The hurt, attack and arrow-join handlers
 * refresh that tick through markCombat. The once-a-second player tick removes every golem once
 * MELT_AFTER_TICKS pass without a refresh. When no listed golem is left, finalizeCleared drops the
 * ID list and starts a cooldown of COOLDOWN_TICKS, and every change is sent to the owner's client
 * as a SyncNecroticGolemStatePacket carrying alive, melt end and cooldown end.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncNecroticGolemStatePacket;
import com.allenia.goldswands.spells.CursedSteelState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "goldswands")
public class NecroticGolemEvents {

    /**
     * Key under which each golem stores its owner's UUID; the handlers and the summon target
     * filter recognise golems by this key being present, so it also keeps golems from targeting
     * any owned golem.
     */
    static final String OWNER_TAG = "GoldswandsNecroticGolemOwner";
    private static final String IDS_TAG = "GoldswandsNecroticGolemIds";
    private static final String LAST_COMBAT_TAG = "GoldswandsNecroticGolemLastCombat";
    private static final String COOLDOWN_END_TAG = "GoldswandsNecroticGolemCooldownEnd";
    /**
     * 40 * 60 = 2400 ticks without recorded combat before the whole batch melts; the cooldown that
     * follows is 20 * 60 = 1200 ticks.
     */
    private static final int MELT_AFTER_TICKS = 40 * 60;
    private static final int COOLDOWN_TICKS = 20 * 60;

    /**
     * Each call replaces the stored ID list and the last-combat tick, so only golems from the
     * latest summon are tracked, and any running cooldown is cleared.
     */
    public static void summon(ServerLevel level, Player player) {
        long now = level.m_46467_();
        boolean inNether = level.m_46472_() == Level.f_46429_;
        EntityType<? extends Mob> type;
        int count;
        SoundEvent ambientSound;
        // When inNether is true, three of one type are summoned; otherwise a random boolean picks
        // the skeleton or zombie type, and five are summoned, with a matching sound.
        if (inNether) {
            type = ModEntities.NECROTIC_WITHER_SKELETON_GOLEM.get();
            count = 3;
            ambientSound = SoundEvents.f_12559_;
        } else {
            boolean skeletons = level.m_213780_().m_188499_();
            type = skeletons ? ModEntities.NECROTIC_SKELETON_GOLEM.get() : ModEntities.NECROTIC_ZOMBIE_GOLEM.get();
            count = 5;
            ambientSound = skeletons ? SoundEvents.f_12423_
                    : SoundEvents.f_12598_;
        }
        // Doubles the batch while CursedSteelState is active for the player: 3 becomes 6, or 5
        // becomes 10.
        if (CursedSteelState.isActiveFor(player)) count *= 2;

        ListTag ids = new ListTag();
        for (int i = 0; i < count; i++) {
            Mob golem = type.m_20615_(level);
            // A golem that can't be created is skipped, so fewer than count may spawn, and ids
            // lists only the ones that did.
            if (golem == null) continue;
            // Each offset lies in [-2, 2) blocks; for example a random 0.9 gives (0.9 - 0.5) * 4 =
            // 1.6.
            double offsetX = (player.m_217043_().m_188500_() - 0.5D) * 4.0D;
            double offsetZ = (player.m_217043_().m_188500_() - 0.5D) * 4.0D;
            golem.m_7678_(player.m_20185_() + offsetX, player.m_20186_(), player.m_20189_() + offsetZ,
                    player.m_217043_().m_188501_() * 360.0F, 0.0F);
            DifficultyInstance difficulty = level.m_6436_(golem.m_20183_());
            // Spawn finalisation runs with MOB_SUMMONED before the golem is added to the level at
            // the end of the loop.
            ForgeEventFactory.onFinalizeSpawn(golem, level, difficulty, MobSpawnType.MOB_SUMMONED, null, null);
            golem.m_21530_();
            // The owner tag is written before the golem joins the level, so the join and combat
            // handlers already see it as owned.
            golem.getPersistentData().m_128362_(OWNER_TAG, player.m_20148_());
            // Removes every existing NearestAttackableTargetGoal so that only the goal added next
            // picks targets on sight.
            golem.f_21346_.m_262460_(goal -> goal instanceof NearestAttackableTargetGoal);
            // Priority 2; the target must be visible, and it is chosen only among Mob instances
            // that are Enemy and carry no OWNER_TAG, so golems never pick each other.
            golem.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(golem, Mob.class, 10, true, false,
                    entity -> entity instanceof Enemy
                            && !entity.getPersistentData().m_128403_(OWNER_TAG)));
            level.m_7967_(golem);
            ids.add(StringTag.m_129297_(golem.m_20148_().toString()));
        }

        CompoundTag persisted = getPersisted(player);
        persisted.m_128365_(IDS_TAG, ids);
        persisted.m_128356_(LAST_COMBAT_TAG, now);
        // A new summon ends any cooldown left from the previous batch.
        persisted.m_128473_(COOLDOWN_END_TAG);
        savePersisted(player, persisted);
        // The client gets a melt end 2400 ticks from now, for example 7400 when summoned at tick
        // 5000.
        syncState(player, true, now + MELT_AFTER_TICKS, 0L);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ambientSound,
                player.m_5720_(), 1.0F, 1.0F);
    }

    /** Returns whether the player still has living golems, clearing stale state when there are none. */
    public static boolean hasLivingGolems(ServerLevel level, Player player) {
        CompoundTag persisted = getPersisted(player);
        List<Mob> alive = resolveAlive(level, persisted);
        if (alive.isEmpty()) {
            // finalizeCleared does nothing once the ID list is gone, so repeated calls with no
            // golems left don't restart the cooldown.
            finalizeCleared(level, player, persisted);
        }
        return !alive.isEmpty();
    }

    private static void finalizeCleared(ServerLevel level, Player player, CompoundTag persisted) {
        // The ID list acts as the "batch active" flag; without it the cooldown has already been
        // started or no batch exists.
        if (!persisted.m_128441_(IDS_TAG)) return;
        // Clearing at tick 10000 sets the cooldown end to 11200.
        long cooldownEnd = level.m_46467_() + COOLDOWN_TICKS;
        persisted.m_128356_(COOLDOWN_END_TAG, cooldownEnd);
        persisted.m_128473_(IDS_TAG);
        savePersisted(player, persisted);
        syncState(player, false, 0L, cooldownEnd);
    }

    public static long getCooldownEnd(Player player) {
        // Reads the tick stored by finalizeCleared; summon and resetCooldown remove it.
        return getPersisted(player).m_128454_(COOLDOWN_END_TAG);
    }

    public static void resetCooldown(Player player) {
        CompoundTag persisted = getPersisted(player);
        // Only sends a packet when a cooldown was stored, so calling this with no cooldown costs
        // nothing.
        if (persisted.m_128441_(COOLDOWN_END_TAG)) {
            persisted.m_128473_(COOLDOWN_END_TAG);
            savePersisted(player, persisted);
            syncState(player, false, 0L, 0L);
        }
    }

    private static void syncState(Player player, boolean alive, long meltEnd, long cooldownEnd) {
        // Only server-side players have a connection to send to; other Player instances get no
        // update.
        if (player instanceof ServerPlayer sp) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new SyncNecroticGolemStatePacket(alive, meltEnd, cooldownEnd));
        }
    }

    private static List<Mob> resolveAlive(ServerLevel level, CompoundTag persisted) {
        List<Mob> alive = new ArrayList<>();
        if (!persisted.m_128441_(IDS_TAG)) return alive;
        // Type 8 is the NBT string tag type, which matches the StringTag entries written by
        // summon.
        ListTag ids = persisted.m_128437_(IDS_TAG, 8);
        for (int i = 0; i < ids.size(); i++) {
            UUID id;
            try {
                // A malformed UUID string is skipped rather than failing the whole lookup.
                id = UUID.fromString(ids.m_128778_(i));
            } catch (IllegalArgumentException e) {
                continue;
            }
            // Only golems that findLoaded returns as a Mob, that are alive and still carry the
            // owner tag count; anything else is treated as gone.
            if (GolemUtil.findLoaded(level, id) instanceof Mob golem && golem.m_6084_()
                    && golem.getPersistentData().m_128403_(OWNER_TAG)) {
                alive.add(golem);
            }
        }
        return alive;
    }

    private static CompoundTag getPersisted(Player player) {
        // The player's data kept under Player.PERSISTED_NBT_TAG holds the ID list, the last-combat
        // tick and the cooldown end.
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
    }

    private static void savePersisted(Player player, CompoundTag persisted) {
        // Writing the tag back attaches it even when the read above produced a fresh tag because
        // the key was missing.
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // May start the cooldown here if the golems died or vanished while the owner was offline.
        boolean hasAlive = hasLivingGolems(sp.m_284548_(), sp);
        CompoundTag persisted = getPersisted(sp);
        if (hasAlive) {
            // The melt end is rebuilt from the stored last-combat tick, for example 5000 + 2400 =
            // 7400.
            syncState(sp, true, persisted.m_128454_(LAST_COMBAT_TAG) + MELT_AFTER_TICKS, 0L);
        } else {
            syncState(sp, false, 0L, persisted.m_128454_(COOLDOWN_END_TAG));
        }
    }

    /** Periodically despawns the golems that haven't been in combat for the melt window. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase and only on the server side.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
        // The checks run once every 20 ticks of the player, so a melt can happen up to 19 ticks
        // after the deadline.
        if (!(event.player instanceof ServerPlayer player) || player.f_19797_ % 20 != 0) return;
        ServerLevel level = player.m_284548_();
        CompoundTag persisted = getPersisted(player);
        if (!persisted.m_128441_(IDS_TAG)) return;

        List<Mob> alive = resolveAlive(level, persisted);
        if (alive.isEmpty()) {
            finalizeCleared(level, player, persisted);
            return;
        }

        long lastCombat = persisted.m_128454_(LAST_COMBAT_TAG);
        // With lastCombat 1000, tick 3399 gives 2399 < 2400 and the golems stay; the first check
        // at 3400 or later removes them.
        if (level.m_46467_() - lastCombat < MELT_AFTER_TICKS) return;

        for (Mob golem : alive) golem.m_146870_();
        // Starts the cooldown after removal and clears the ID list, so the next tick returns early
        // at the ID list check.
        finalizeCleared(level, player, persisted);
        player.m_213846_(Component.m_237113_("Necrotic golems have returned to their graves"));
    }

    /**
     * When an owned golem dies and its owner is online, checks whether any golems are left; an
     * offline owner is handled at the next login.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob golem) || !golem.getPersistentData().m_128403_(OWNER_TAG)) return;
        if (!(golem.m_9236_() instanceof ServerLevel level)) return;
        UUID ownerId = golem.getPersistentData().m_128342_(OWNER_TAG);
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(ownerId);
        if (player == null) return;
        hasLivingGolems(level, player); // starts the cooldown once the last golem has died
    }

    /** Marks combat whenever one of the player's golems takes damage. */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof Mob golem && golem.getPersistentData().m_128403_(OWNER_TAG)) {
            markCombat(golem);
        }
    }

    /** Marks combat whenever one of the player's golems attacks something. */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // Uses the entity responsible for the damage, so hits by the golem and by its projectiles
        // both count.
        if (event.getSource().m_7639_() instanceof Mob golem && golem.getPersistentData().m_128403_(OWNER_TAG)) {
            markCombat(golem);
        }
    }

    /** Marks combat as soon as a skeleton golem fires an arrow. */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Arrows are checked only on the server, since the owner lookup in markCombat needs a
        // server level.
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof Arrow arrow
                && arrow.m_19749_() instanceof Skeleton golem
                && golem.getPersistentData().m_128403_(OWNER_TAG)) {
            markCombat(golem);
        }
    }

    /**
     * Resets the melt countdown for the golem's owner and tells the client the new melt end;
     * nothing happens if the owner isn't online.
     */
    private static void markCombat(Mob golem) {
        if (!(golem.m_9236_() instanceof ServerLevel level)) return;
        if (!golem.getPersistentData().m_128403_(OWNER_TAG)) return;
        UUID owner = golem.getPersistentData().m_128342_(OWNER_TAG);
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(owner);
        if (player == null) return;
        long now = level.m_46467_();
        CompoundTag persisted = getPersisted(player);
        persisted.m_128356_(LAST_COMBAT_TAG, now);
        savePersisted(player, persisted);
        // A cooldown end of 0 is sent because a batch is active while combat is being recorded.
        syncState(player, true, now + MELT_AFTER_TICKS, 0L);
    }
}
