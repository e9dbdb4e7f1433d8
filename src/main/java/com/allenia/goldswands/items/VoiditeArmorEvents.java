/*
 * Runs on the server event bus to keep voidite armor effects in step with what a player wears. On
 * each end-of-tick, the chestplate and leggings each keep or revoke their own effect under a
 * distinct ModEffectStacking key. Every 10 ticks the player is sent a packet of mob ids from the
 * helmet check. When a living entity that is a player is attacked with the checked damage type,
 * the event is cancelled if all four pieces are worn. The exception is while
 * VoidPunctureEvents.puncturing is set.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.VoidSightHostilesPacket;
import com.allenia.goldswands.spells.VoidPunctureEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side bookkeeping for the voidite armor set: keeps the chestplate and
 * leggings effects applied while worn, sends the helmet wearer the mobs
 * targeting them, and cancels out-of-world damage for a full set unless a
 * void puncture is in progress.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class VoiditeArmorEvents {

    /** Radius in which hostile mobs are reported to the helmet wearer. */
    private static final double VOID_SIGHT_RANGE = 48.0;

    private VoiditeArmorEvents() {}

    public static boolean wearing(Player player, EquipmentSlot slot) {
        // Slots other than the four armor slots map to null, so wearing is false for them.
        Item want = switch (slot) {
            case HEAD -> ModItems.VOIDITE_HELMET.get();
            case CHEST -> ModItems.VOIDITE_CHESTPLATE.get();
            case LEGS -> ModItems.VOIDITE_LEGGINGS.get();
            case FEET -> ModItems.VOIDITE_BOOTS.get();
            default -> null;
        };
        return want != null && player.m_6844_(slot).m_150930_(want);
    }

    public static boolean fullSet(Player player) {
        return wearing(player, EquipmentSlot.HEAD)
                && wearing(player, EquipmentSlot.CHEST)
                && wearing(player, EquipmentSlot.LEGS)
                && wearing(player, EquipmentSlot.FEET);
    }

    /**
     * Keeps one armor-granted permanent effect present while its piece is
     * worn (refreshed every second or as soon as it is missing), and revokes
     * it while it is not.
     */
    private static void keep(Player player, boolean worn, String key, MobEffect effect, int amplifier) {
        if (worn) {
            // Refreshing every 20 ticks, or at once when the effect is missing, restores it soon
            // after anything else removes it.
            if (player.f_19797_ % 20 == 0 || !player.m_21023_(effect)) {
                ModEffectStacking.grant(player, key,
                        new MobEffectInstance(effect, -1, amplifier, true, false));
            }
        } else {
            // Revoke runs on every tick the piece is off, so it must do nothing harmful when the
            // key was never granted.
            ModEffectStacking.revoke(player, key, effect);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so each tick does the work once.
        if (event.phase != TickEvent.Phase.END) return;
        // Client-side ticks are skipped, so effects are granted and packets are sent only by the
        // server.
        if (!(event.player instanceof ServerPlayer player)) return;

        // Each piece uses its own key and amplifier, 1 for regeneration and 2 for speed, so
        // removing one piece leaves the other's effect in place.
        keep(player, wearing(player, EquipmentSlot.CHEST),
                "voidite_chestplate_regeneration", MobEffects.f_19605_, 1);
        keep(player, wearing(player, EquipmentSlot.LEGS),
                "voidite_leggings_speed", MobEffects.f_19596_, 2);

        // Void sight: the helmet wearer gets the ids of nearby mobs targeting
        // them; everyone else gets an empty list.
        if (player.f_19797_ % 10 == 0) {
            // Players without the helmet are still sent a packet every 10 ticks, with an empty
            // array.
            int[] ids = wearing(player, EquipmentSlot.HEAD)
                    ? player.m_284548_().m_6443_(Mob.class,
                            player.m_20191_().m_82400_(VOID_SIGHT_RANGE),
                            m -> m.m_6084_() && m.m_5448_() == player)
                    .stream().mapToInt(Entity::m_19879_).toArray()
                    : new int[0];
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new VoidSightHostilesPacket(ids));
        }
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // The cheaper checks on entity type and damage type come before the four equipment
        // lookups.
        if (!event.getSource().m_276093_(DamageTypes.f_268724_)) return;
        // The puncture flag is a static field shared by everyone, so while it is set no player's
        // damage is cancelled.
        if (VoidPunctureEvents.puncturing) return;
        // Three pieces are not enough; all four must be voidite.
        if (fullSet(player)) event.setCanceled(true);
    }
}
