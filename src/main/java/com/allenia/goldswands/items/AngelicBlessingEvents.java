/*
 * Runs a sacrifice blessing: while a mark made by protect() lasts, the target's death is cancelled
 * and its owner, a player or MageEntity, takes Float.MAX_VALUE damage instead. Each player's own
 * blessing window and the cooldown after it are stored as game-tick end times in persisted player
 * data. start() opens the window, the player tick closes it and starts the cooldown, and every
 * change and each login is sent to that player's client. Marks live only in PROTECTED and are
 * pruned every server tick.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncAngelicBlessingStatePacket;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.ModDamageSources;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "goldswands")
public class AngelicBlessingEvents {
    public static final int DURATION_TICKS = 2400;
    /**
     * Ticks after the blessing wears off before isReady allows another; unlike the duration, this
     * value is not passed through CursedSteelState.scaleDuration.
     */
    private static final int COOLDOWN_TICKS = 600;
    private static final String ACTIVE_END_TAG = "GoldswandsAngelicBlessingActiveEnd";
    private static final String COOLDOWN_END_TAG = "GoldswandsAngelicBlessingCooldownEnd";

    // Protection granted to a target: who pays the price on death and until when.
    private static final class Mark {
        final ServerLevel level;
        final UUID ownerUUID;
        final long endTick;

        Mark(ServerLevel level, UUID ownerUUID, long endTick) {
            this.level = level;
            this.ownerUUID = ownerUUID;
            this.endTick = endTick;
        }
    }

    /**
     * Keyed by target UUID, so protecting the same target again replaces its earlier mark and
     * owner; held in memory only and not saved with the world.
     */
    private static final Map<UUID, Mark> PROTECTED = new HashMap<>();

    public static void protect(LivingEntity target, Player owner, ServerLevel level, long now) {
        PROTECTED.put(target.m_20148_(), new Mark(level, owner.m_20148_(), now + CursedSteelState.scaleDuration(DURATION_TICKS)));
    }

    /**
     * Never ready while an active end is stored; otherwise CooldownSpeed decides from the stored
     * cooldown end, which reads as 0 when the tag is absent.
     */
    public static boolean isReady(Player player, long now) {
        CompoundTag persisted = getPersisted(player);
        if (persisted.m_128441_(ACTIVE_END_TAG)) {
            return false;
        }
        return CooldownSpeed.isReadyByEnd(now, persisted.m_128454_(COOLDOWN_END_TAG), COOLDOWN_TICKS);
    }

    /**
     * Clears any cooldown end so the stored state is active-only. Example: at tick 1000 with a
     * scaled duration of 2400, the active end is 3400.
     */
    public static void start(Player player, long now) {
        long activeEnd = now + CursedSteelState.scaleDuration(DURATION_TICKS);
        CompoundTag persisted = getPersisted(player);
        persisted.m_128356_(ACTIVE_END_TAG, activeEnd);
        persisted.m_128473_(COOLDOWN_END_TAG);
        savePersisted(player, persisted);
        syncState(player, true, activeEnd, 0L);
    }

    private static void finalizeWornOff(ServerLevel level, Player player, CompoundTag persisted) {
        // The cooldown counts from the current game time, so wearing off at tick 3400 gives a
        // cooldown end of 4000.
        long cooldownEnd = level.m_46467_() + COOLDOWN_TICKS;
        persisted.m_128473_(ACTIVE_END_TAG);
        persisted.m_128356_(COOLDOWN_END_TAG, cooldownEnd);
        savePersisted(player, persisted);
        syncState(player, false, 0L, cooldownEnd);
    }

    private static void syncState(Player player, boolean active, long activeEnd, long cooldownEnd) {
        if (player instanceof ServerPlayer sp) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new SyncAngelicBlessingStatePacket(active, activeEnd, cooldownEnd));
        }
    }

    /**
     * Reads the nested compound; if it is missing, an empty one is returned that is not attached
     * to the player, so changes must be written back through savePersisted.
     */
    private static CompoundTag getPersisted(Player player) {
        return player.getPersistentData().m_128469_("PlayerPersisted");
    }

    private static void savePersisted(Player player, CompoundTag persisted) {
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            CompoundTag persisted = getPersisted(sp);
            if (persisted.m_128441_(ACTIVE_END_TAG)) {
                syncState(sp, true, persisted.m_128454_(ACTIVE_END_TAG), 0L);
            } else {
                syncState(sp, false, 0L, persisted.m_128454_(COOLDOWN_END_TAG));
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the server checks expiry, once per tick after the player's update. Because it
        // compares game time, a blessing that ran out while the player was offline ends on the
        // first tick after login.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        CompoundTag persisted = getPersisted(player);
        if (!persisted.m_128441_(ACTIVE_END_TAG)) return;
        if (level.m_46467_() >= persisted.m_128454_(ACTIVE_END_TAG)) {
            finalizeWornOff(level, player, persisted);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity target = event.getEntity();
        UUID targetId = target.m_20148_();
        Mark mark = PROTECTED.get(targetId);
        if (mark == null) return;
        if (!(target.m_9236_() instanceof ServerLevel level)) return;
        // Deaths from a source in that damage type tag consume the mark without saving the target.
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            PROTECTED.remove(targetId);
            return;
        }
        if (level.m_46467_() >= mark.endTick) {
            PROTECTED.remove(targetId);
            return;
        }
        // The owner is looked up as a player first, then as any entity in the target's level,
        // accepting only a MageEntity.
        LivingEntity owner = level.m_46003_(mark.ownerUUID);
        if (owner == null && level.m_8791_(mark.ownerUUID) instanceof MageEntity mage) {
            owner = mage;
        }
        // A missing, dead or self-owning owner cannot pay, so the mark is dropped and the death
        // proceeds.
        if (owner == null || !owner.m_6084_() || owner == target) {
            PROTECTED.remove(targetId);
            return;
        }
        // The target is saved at full health and the owner dies in its place.
        event.setCanceled(true);
        target.m_21153_(target.m_21233_());
        level.m_8767_(ParticleTypes.f_123810_, target.m_20185_(), target.m_20186_() + target.m_20206_() / 2.0, target.m_20189_(), 25, 0.4, 0.4, 0.4, 0.05);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 1.0F, 0.7F);
        // The owner is hit with Float.MAX_VALUE damage from the sacrifice source; the mark is
        // removed afterwards, so each protect() saves at most one death.
        owner.m_6469_(ModDamageSources.angelicBlessingSacrifice(level, owner), Float.MAX_VALUE);
        PROTECTED.remove(targetId);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Prunes marks whose target is no longer found in the mark's level, is not a living
        // entity, is dead, or has passed its end tick; the iterator's remove keeps deletion legal
        // during the walk.
        if (event.phase != TickEvent.Phase.END || PROTECTED.isEmpty()) return;
        Iterator<Map.Entry<UUID, Mark>> it = PROTECTED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Mark> entry = it.next();
            Mark mark = entry.getValue();
            Entity target = mark.level.m_8791_(entry.getKey());
            boolean stillValid = target instanceof LivingEntity living
                && living.m_6084_()
                && mark.level.m_46467_() < mark.endTick;
            if (!stillValid) {
                it.remove();
            }
        }
    }
}
