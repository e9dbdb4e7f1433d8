/*
 * Forge event handlers give each worn dragon armor piece a persistent effect, add full-set
 * protection against damage, breath and falls, and track mid-air jumps. Every check goes through
 * wearing and fullSet, which compare the item equipped in each slot. onPlayerTick runs on the
 * server at tick end: it refreshes effects through keep and clears the player's AIR_JUMPS_USED
 * entry whenever they are on the ground. onAirJump, called from outside these handlers, raises
 * that per-UUID count up to the allowance from airJumps.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runtime behaviour for the dragon armor: per-piece effects (helmet
 * night vision, chestplate resistance, leggings speed), and the
 * full-set benefits: a chance to halve incoming damage, breath-cloud
 * immunity, no fall damage and 2 air jumps (boots alone grant 1).
 *
 * <p>Effects are re-applied through {@link ModEffectStacking} while the
 * piece is worn and revoked when it is taken off.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DragonArmorEvents {

    /**
     * Compared with a random float from the player: a hit is halved when the roll falls below this
     * value.
     */
    private static final float HALVE_CHANCE = 0.35F;

    private DragonArmorEvents() {}

    /** True when the player's slot for {@code slot} holds that piece. */
    public static boolean wearing(Player player, EquipmentSlot slot) {
        // Slots other than the four armor slots map to null, so wearing returns false for them.
        Item want = switch (slot) {
            case HEAD -> ModItems.DRAGON_HELMET.get();
            case CHEST -> ModItems.DRAGON_CHESTPLATE.get();
            case LEGS -> ModItems.DRAGON_LEGGINGS.get();
            case FEET -> ModItems.DRAGON_BOOTS.get();
            default -> null;
        };
        return want != null && player.m_6844_(slot).m_150930_(want);
    }

    /** True only when all four dragon pieces are worn. */
    public static boolean fullSet(Player player) {
        return wearing(player, EquipmentSlot.HEAD)
                && wearing(player, EquipmentSlot.CHEST)
                && wearing(player, EquipmentSlot.LEGS)
                && wearing(player, EquipmentSlot.FEET);
    }

    /** Air jumps granted by the boots: 2 on the full set, 1 on boots
     *  alone. */
    public static int airJumps(Player player) {
        if (!wearing(player, EquipmentSlot.FEET)) return 0;
        // Boots are required first: boots plus a helmet give 1 jump, and all four pieces give 2.
        return fullSet(player) ? 2 : 1;
    }

    /** Keep one persistent effect granted/revoked in step with the
     *  piece being worn. */
    private static void keep(Player player, boolean worn, String key,
                             MobEffect effect, int amplifier) {
        if (worn) {
            // Re-grant every second, or immediately when missing.
            if ((player.f_19797_ % 20) == 0 || !player.m_21023_(effect)) {
                ModEffectStacking.grant(
                        player, key,
                        new MobEffectInstance(
                                effect, -1, amplifier, true, false));
            }
        } else {
            // This runs on every tick the piece is absent, and it uses the same key as the grant.
            ModEffectStacking.revoke(player, key, effect);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handling only the END phase processes each tick once, and skipping non-server players
        // means effects and the jump map change only on the server.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Helmet — night vision.
        keep(player, wearing(player, EquipmentSlot.HEAD),
                "dragon_helmet_night_vision", MobEffects.f_19611_, 0);
        // Chestplate — Resistance II.
        keep(player, wearing(player, EquipmentSlot.CHEST),
                "dragon_chestplate_resistance", MobEffects.f_19606_, 1);
        // Leggings — Speed II.
        keep(player, wearing(player, EquipmentSlot.LEGS),
                "dragon_leggings_speed", MobEffects.f_19596_, 1);
        // Air-jump used-count reset on landing.
        if (player.m_20096_()) AIR_JUMPS_USED.remove(player.m_20148_());
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        // Full set — a chance to halve any incoming hit.
        if (fullSet(player) && player.m_217043_().m_188501_() < HALVE_CHANCE) {
            // Example: a 9-damage hit becomes 4.5.
            event.setAmount(event.getAmount() / 2f);
        }
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // Full set — immune to dragon fireballs and dragon's breath clouds.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!fullSet(player)) return;
        // Uses the direct entity, so the check sees the fireball or cloud itself rather than
        // whoever launched it.
        Entity direct = event.getSource().m_7640_();
        boolean breathCloud = direct instanceof DragonFireball
                || (direct instanceof AreaEffectCloud cloud
                    && cloud.m_19745_().m_6012_()
                       == ParticleTypes.f_123799_);
        // Cancelling the attack event stops the hit before any damage is applied.
        if (breathCloud) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        // Full set — no fall damage.
        if (!(event.getEntity() instanceof Player player)) return;
        // A multiplier of 0 removes fall damage without cancelling the event.
        if (fullSet(player)) event.setDamageMultiplier(0f);
    }

    // ===================================================================
    // AIR JUMPS — counts mid-air jumps per player, reset on landing.
    // ===================================================================

    private static final Map<UUID, Integer> AIR_JUMPS_USED =
            new HashMap<>();

    /** Consumes one air jump while airborne and under the allowance,
     *  resetting the player's fall distance. Otherwise a no-op. */
    public static void onAirJump(ServerPlayer player) {
        UUID id = player.m_20148_();
        int used = AIR_JUMPS_USED.getOrDefault(id, 0);
        // With the full set and 2 jumps already used, further calls return here; a player without
        // boots has an allowance of 0, so nothing happens.
        if (player.m_20096_() || used >= airJumps(player)) return;
        AIR_JUMPS_USED.put(id, used + 1);
        // The count is raised first, then the fall distance is reset so height gained before the
        // jump does not add to landing damage.
        player.m_183634_();
    }
}
