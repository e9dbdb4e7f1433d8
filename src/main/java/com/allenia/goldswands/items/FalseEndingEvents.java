/*
 * Two static maps, keyed by entity UUID, drive False Ending. arm fills PRIMED, and onLivingHurt
 * moves a target from PRIMED to ACTIVE on the owner's lethal hit. onServerTick releases the banked
 * damage and removes the entry once the level's m_46467_ reaches endTick. onLivingDeath drops a
 * target from both maps.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.spells.ModDamageSources;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runtime for False Ending (see {@link #arm}).
 *
 * A target armed by an owner is held at 1 HP by the owner's first lethal
 * hit and frozen in stasis instead. While in stasis all damage to the target
 * is cancelled; the owner's hits are banked and released in one lump when
 * {@code endTick} arrives.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class FalseEndingEvents {

    /**
     * Stasis length in level ticks; doubled to 400 for an owner with doubled spell power.
     */
    private static final int STASIS_DURATION_TICKS = 200;

    /** targetUUID -> ownerUUID of armed targets. */
    private static final Map<UUID, UUID> PRIMED = new HashMap<>();

    /**
     * Per-target stasis record; banked is its only mutable field and grows with each of the
     * owner's cancelled hits.
     */
    private static final class Stasis {
        final ServerLevel level;
        final UUID ownerUUID;
        final long endTick;
        float banked;

        Stasis(ServerLevel level, UUID ownerUUID, long endTick) {
            this.level = level;
            this.ownerUUID = ownerUUID;
            this.endTick = endTick;
        }
    }

    /**
     * targetUUID -> Stasis for targets currently frozen.
     */
    private static final Map<UUID, Stasis> ACTIVE = new HashMap<>();

    /** Arms {@code target}: if {@code owner}'s next hit on it would be
     *  lethal, the target is frozen in stasis instead. */
    public static void arm(LivingEntity target, Player owner) {
        // Re-arming replaces any earlier owner, so only the latest owner can trigger stasis.
        PRIMED.put(target.m_20148_(), owner.m_20148_());
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        // Runs only when the target's level is a ServerLevel; that same level is stored in the
        // Stasis for the tick lookup.
        if (!(target.m_9236_() instanceof ServerLevel level)) return;
        UUID targetId = target.m_20148_();

        Stasis stasis = ACTIVE.get(targetId);
        if (stasis != null) {
            Entity attacker = event.getSource().m_7639_();
            // Only hits whose m_7639_ is the owner are banked; damage from anyone else is
            // cancelled and lost.
            if (attacker instanceof Player p && p.m_20148_().equals(stasis.ownerUUID)) {
                // Owner's hits bank toward the eventual release.
                stasis.banked += event.getAmount();
            }
            // Nothing reaches a target in stasis.
            event.setCanceled(true);
            return;
        }

        UUID ownerId = PRIMED.get(targetId);
        if (ownerId == null) return;
        Entity attacker = event.getSource().m_7639_();
        // Hits from other attackers pass through normally and leave the target armed.
        if (!(attacker instanceof Player p) || !p.m_20148_().equals(ownerId)) return;
        float amount = event.getAmount();
        float health = target.m_21223_();
        if (health - amount > 0.0F) return; // non-lethal hit: stays armed
        // The target is disarmed before stasis starts, so a later hit cannot begin a second stasis
        // on it.
        PRIMED.remove(targetId);

        // The hit is cut to leave 1 health. At 6 health a 10-damage hit becomes 5 and the other 5
        // seed banked; at 0.5 health applied is 0 and all 3 of a 3-damage hit are banked.
        float applied = Math.max(0.0F, health - 1.0F);
        event.setAmount(applied);
        // Doubled spell power from Cursed Steel Armor doubles the stasis duration.
        int stasisTicks = CursedSteelArmorEvents.hasDoubledSpellPower(p) ? 400 : STASIS_DURATION_TICKS;
        // endTick is an absolute level time: now plus 200, or plus 400.
        Stasis newStasis = new Stasis(level, ownerId, level.m_46467_() + stasisTicks);
        newStasis.banked = Math.max(0.0F, amount - applied);
        ACTIVE.put(targetId, newStasis);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12513_, SoundSource.HOSTILE, 1.2F, 0.7F);
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        UUID id = event.getEntity().m_20148_();
        // Clearing both maps means a dead target leaves no armed or frozen entry behind.
        PRIMED.remove(id);
        ACTIVE.remove(id);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Works only in the END phase and returns early when nothing is in stasis.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        Iterator<Map.Entry<UUID, Stasis>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Stasis> entry = it.next();
            Stasis stasis = entry.getValue();
            // The target is looked up in the level saved when the stasis began.
            Entity target = stasis.level.m_8791_(entry.getKey());
            if (!(target instanceof LivingEntity living) || !living.m_6084_()) {
                it.remove(); // died or unloaded: the spell simply ends
                continue;
            }
            // Entries short of endTick stay in place with their bank intact.
            if (stasis.level.m_46467_() < stasis.endTick) continue;
            // The entry is removed before the release, so the damage below is not caught by the
            // stasis branch of onLivingHurt and cancelled or banked again.
            it.remove();
            if (stasis.banked > 0.0F) {
                Player owner = stasis.level.m_46003_(stasis.ownerUUID);
                // Released as true damage from the owner, or as generic
                // damage if the owner is no longer present.
                DamageSource src = owner != null
                        ? ModDamageSources.trueDamage(stasis.level, owner)
                        : stasis.level.m_269111_().m_269264_();
                // All banked damage lands in a single call.
                living.m_6469_(src, stasis.banked);
            }
            // The sound and particles play at release even when nothing was banked.
            stasis.level.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(),
                    SoundEvents.f_12556_, SoundSource.HOSTILE, 1.0F, 1.3F);
            stasis.level.m_8767_(ParticleTypes.f_123813_,
                    living.m_20185_(), living.m_20186_() + living.m_20206_() / 2.0, living.m_20189_(),
                    3, 0.3, 0.3, 0.3, 0.0);
        }
    }
}
