/*
 * Summons a squad of Blaze-based fire golems for a player and tracks them in a compound under
 * "PlayerPersisted" in the player's persistent data. That compound holds the golem UUID list, the
 * last combat time and a cooldown end. Combat by an owned golem (being hurt, attacking, or
 * launching a small fireball) refreshes the combat time. A per-second player tick resolves the
 * UUIDs to living golems, removes them all once MELT_AFTER_TICKS pass without combat, and starts
 * the cooldown when none remain. Every state change is sent to the owner's client as alive flag,
 * melt end and cooldown end.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncFireGolemStatePacket;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "goldswands")
public class FireGolemEvents {

    static final String OWNER_TAG = "GoldswandsFireGolemOwner";
    private static final String IDS_TAG = "GoldswandsFireGolemIds";
    private static final String LAST_COMBAT_TAG = "GoldswandsFireGolemLastCombat";
    private static final String COOLDOWN_END_TAG = "GoldswandsFireGolemCooldownEnd";
    private static final int MELT_AFTER_TICKS = 2400; // 2 min of no combat -> sizzle away
    private static final int COOLDOWN_TICKS = 1200; // 1 min cooldown once all golems are gone

    public static void summon(ServerLevel level, Player player) {
        // now is read once. The melt and cooldown ends are absolute times on this same clock, not
        // durations.
        long now = level.m_46467_();
        ListTag ids = new ListTag();
        // Six golems with cursed steel, otherwise three. A failed create is skipped, so the list
        // can hold fewer UUIDs than count, even none.
        int count = CursedSteelState.isActiveFor(player) ? 6 : 3;
        for (int i = 0; i < count; i++) {
        Blaze golem = ModEntities.FIRE_GOLEM.get().m_20615_(level);
        if (golem == null) continue;

            // Each horizontal offset is (draw − 0.5) × 4, centred on the player; a draw of 0.9
            // gives +1.6. The golem keeps the player's height.
            double offsetX = (player.m_217043_().m_188500_() - 0.5) * 4.0;
            double offsetZ = (player.m_217043_().m_188500_() - 0.5) * 4.0;
            golem.m_7678_(player.m_20185_() + offsetX, player.m_20186_(), player.m_20189_() + offsetZ,
                    player.m_217043_().m_188501_() * 360f, 0);
        golem.m_21530_();
        golem.getPersistentData().m_128362_(OWNER_TAG, player.m_20148_());
            // Drops every inherited NearestAttackableTargetGoal, so only the filtered goal added
            // next picks targets.
            golem.f_21346_.m_262460_(g -> g instanceof NearestAttackableTargetGoal);
            golem.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(golem, Mob.class,
                    10, true, false, entity -> entity instanceof Enemy
                    && !entity.getPersistentData().m_128403_(OWNER_TAG)));

        level.m_7967_(golem);
            ids.add(StringTag.m_129297_(golem.m_20148_().toString()));
        }

        // The ID list is replaced, so golems from an earlier summon are no longer tracked. The
        // combat clock restarts at now and any cooldown is cleared.
        CompoundTag persisted = getPersisted(player);
        persisted.m_128365_(IDS_TAG, ids);
        persisted.m_128356_(LAST_COMBAT_TAG, now);
        persisted.m_128473_(COOLDOWN_END_TAG);
        savePersisted(player, persisted);
        syncState(player, true, now + MELT_AFTER_TICKS, 0L);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11705_, player.m_5720_(), 1.0f, 1.0f);
    }

    /**
     * Also has a side effect: if no listed golem resolves alive, it finalizes and starts the
     * cooldown.
     */
    public static boolean hasLivingGolems(ServerLevel level, Player player) {
        CompoundTag persisted = getPersisted(player);
        List<Blaze> alive = resolveAlive(level, persisted);
        if (alive.isEmpty()) finalizeCleared(level, player, persisted);
        return !alive.isEmpty();
    }

    private static void finalizeCleared(ServerLevel level, Player player, CompoundTag persisted) {
        // Removing IDS_TAG makes this one-shot, so repeated calls do not push the cooldown
        // further. For example, clearing at time 10000 gives a cooldown end of 11200.
        if (!persisted.m_128441_(IDS_TAG)) return;

        long cooldownEnd = level.m_46467_() + COOLDOWN_TICKS;
        persisted.m_128356_(COOLDOWN_END_TAG, cooldownEnd);
        persisted.m_128473_(IDS_TAG);
        savePersisted(player, persisted);
        syncState(player, false, 0L, cooldownEnd);
    }

    public static long getCooldownEnd(Player player) {
        // Reads 0 when no cooldown is stored.
        return getPersisted(player).m_128454_(COOLDOWN_END_TAG);
    }

    public static void resetCooldown(Player player) {
        CompoundTag persisted = getPersisted(player);
        // A packet is sent only if a cooldown was actually removed.
        if (persisted.m_128441_(COOLDOWN_END_TAG)) {
            persisted.m_128473_(COOLDOWN_END_TAG);
            savePersisted(player, persisted);
            syncState(player, false, 0L, 0L);
        }
    }

    private static void syncState(Player player, boolean alive, long meltEnd, long cooldownEnd) {
        // Only server players get a packet, and it goes to that player alone.
        if (player instanceof ServerPlayer sp) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new SyncFireGolemStatePacket(alive, meltEnd, cooldownEnd));
        }
    }

    private static List<Blaze> resolveAlive(ServerLevel level, CompoundTag persisted) {
        List<Blaze> alive = new ArrayList<>();
        if (!persisted.m_128441_(IDS_TAG)) return alive;
        // 8 = string tag type
        ListTag ids = persisted.m_128437_(IDS_TAG, 8);
        for (int i = 0; i < ids.size(); i++) {
            UUID id;
            // A malformed UUID string is skipped instead of aborting the whole list.
            try {
                id = UUID.fromString(ids.m_128778_(i));
            } catch (IllegalArgumentException e) {
                continue;
            }
            // An id that findLoaded doesn't resolve to a Blaze passing m_6084_ counts as gone.
            if (GolemUtil.findLoaded(level, id) instanceof Blaze golem && golem.m_6084_()) {
                alive.add(golem);
            }
        }
        return alive;
    }

    private static CompoundTag getPersisted(Player player) {
        return player.getPersistentData().m_128469_("PlayerPersisted");
    }

    private static void savePersisted(Player player, CompoundTag persisted) {
        // Callers always save after changing the compound, so any change is written back under the
        // same key.
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Golems are resolved first (which may start the cooldown), and the compound is read
            // afterwards so the packet reflects that. The melt end is the last combat time plus
            // 2400.
            boolean hasAlive = hasLivingGolems(sp.m_284548_(), sp);
            CompoundTag persisted = getPersisted(sp);
            if (hasAlive) {
                syncState(sp, true, persisted.m_128454_(LAST_COMBAT_TAG) + MELT_AFTER_TICKS, 0L);
            } else {
                syncState(sp, false, 0L, persisted.m_128454_(COOLDOWN_END_TAG));
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Runs once every 20 ticks and exits early when no golems are listed.
        if (player.f_19797_ % 20 != 0) return;

        ServerLevel level = player.m_284548_();
        CompoundTag persisted = getPersisted(player);
        if (!persisted.m_128441_(IDS_TAG)) return;

        List<Blaze> alive = resolveAlive(level, persisted);
        if (alive.isEmpty()) {
            finalizeCleared(level, player, persisted);
            return;
        }

        long lastCombat = persisted.m_128454_(LAST_COMBAT_TAG);
        // Example: with the last combat at 5000, the golems melt once time reaches 7400 or more.
        if (level.m_46467_() - lastCombat >= MELT_AFTER_TICKS) {
            for (Blaze golem : alive) {
                // Golems are removed directly rather than killed, and finalizeCleared then starts
                // the cooldown at once instead of waiting for the next check.
                golem.m_146870_();
            }
            finalizeCleared(level, player, persisted);
            player.m_213846_(Component.m_237113_("Your Fire golems have sizzled out"));
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof Blaze golem && golem.getPersistentData().m_128403_(OWNER_TAG)) {
            markCombat(golem);
        }
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // Fires when an owned golem is the source of an attack.
        if (event.getSource().m_7639_() instanceof Blaze golem && golem.getPersistentData().m_128403_(OWNER_TAG)) {
            markCombat(golem);
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        // A small fireball launched by an owned golem counts as combat when it joins a server
        // level.
        if (event.getEntity() instanceof SmallFireball fireball
                && fireball.m_19749_() instanceof Blaze golem
                && golem.getPersistentData().m_128403_(OWNER_TAG)) {
            markCombat(golem);
        }
    }

    private static void markCombat(Blaze golem) {
        if (!(golem.m_9236_() instanceof ServerLevel level)) return;
        if (!golem.getPersistentData().m_128403_(OWNER_TAG)) return;
        // Only an owner who is online in the server's player list gets refreshed; otherwise the
        // combat time stays as it was.
        UUID owner = golem.getPersistentData().m_128342_(OWNER_TAG);
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(owner);
        if (player == null) return;
        long now = level.m_46467_();
        CompoundTag persisted = getPersisted(player);
        // Every combat event pushes the melt end to now + 2400 and sends a packet, so frequent
        // fighting means frequent packets.
        persisted.m_128356_(LAST_COMBAT_TAG, now);
        savePersisted(player, persisted);
        syncState(player, true, now + MELT_AFTER_TICKS, 0L);
    }
}
