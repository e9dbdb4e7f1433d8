/*
 * Gives the mana-ingrained shield its passive effects and handles the_wall advancement, all
 * through static Forge event handlers on the server. At the end of every player tick, a short
 * effect is granted while the shield sits in m_21206_. Every 20 ticks, two inventory lists are
 * scanned for shields whose runes together cover all six. stashForRespawnReturn and
 * onPlayerRespawn pass one shield through the player's persisted NBT so it is handed back after
 * respawn. onLivingHurt lets a blocking holder sometimes strike back at a living attacker.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.effects.ModEffectStacking;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge bus by this annotation, so every handler is static and the class keeps
 * no per-instance state.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class ManaIngrainedShieldEvents {

    /**
     * Effect length in ticks; it is kept short because the grant is repeated on every tick the
     * shield is held.
     */
    private static final int SHORT_CONDITIONAL_REFRESH_TICKS = 30;

    // Chance a blocking offhand shield hurts the attacker back. Passive, no mana cost.
    private static final float THORNS_REFLECT_CHANCE = 0.35f;

    /**
     * All six ids must be present; containsAll ignores extra rune ids, and a rune carried by two
     * shields counts once.
     */
    private static final Set<String> ALL_RUNES =
            Set.of("earth", "water", "lightning", "fire", "soul", "sculk");

    /**
     * Key inside the persisted player tag; only one shield can wait here, and a second stash
     * overwrites the first.
     */
    private static final String PENDING_SHIELD_RETURN_TAG = "goldswands_pending_shield_return";

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so the work runs once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        // Client copies of the player are skipped, and the binding exposes the server-only
        // advancement calls used below.
        if (!(event.player instanceof ServerPlayer player)) return;

        // Amplifier 0 with ambient true and particles hidden; the grant is keyed so
        // ModEffectStacking can tell this source apart from others.
        if (player.m_21206_().m_41720_() instanceof ManaIngrainedShieldItem) {
            ModEffectStacking.grant(player, "mana_ingrained_shield_offhand_resistance",
                    new MobEffectInstance(MobEffects.f_19606_, SHORT_CONDITIONAL_REFRESH_TICKS, 0, true, false));
        }

        // "The Wall" advancement — checked every 20 ticks. Short-circuits once the advancement is earned.
        if (player.f_19797_ % 20 == 0 && !ModAdvancements.isDoneCached(player, "the_wall")) {
            Set<String> runesOwned = new HashSet<>();
            // Scans both lists into one HashSet, so the set holds distinct rune ids however many
            // shields share a rune.
            for (ItemStack stack : player.m_150109_().f_35974_) addRuneIfShield(stack, runesOwned);
            for (ItemStack stack : player.m_150109_().f_35976_) addRuneIfShield(stack, runesOwned);
            // For example, shields with earth, water, fire, soul and sculk but no lightning fail
            // containsAll and award nothing; m_20194_ is checked before it is used.
            if (runesOwned.containsAll(ALL_RUNES) && player.m_20194_() != null) {
                Advancement advancement = player.m_20194_().m_129889_()
                        .m_136041_(new ResourceLocation("goldswands", "the_wall"));
                // If the_wall does not resolve, the criterion is silently not granted.
                if (advancement != null) {
                    player.m_8960_().m_135988_(advancement, "owns_all_runed_shields");
                }
            }
        }
    }

    /**
     * Empty stacks and other items fail the instanceof, and unruned shields return null; in both
     * cases the set is unchanged.
     */
    private static void addRuneIfShield(ItemStack stack, Set<String> runesOwned) {
        if (!(stack.m_41720_() instanceof ManaIngrainedShieldItem)) return;
        String rune = ManaIngrainedShieldItem.getAppliedRune(stack);
        if (rune != null) runesOwned.add(rune);
    }

    /**
     * Pairs with onPlayerRespawn: the shield is serialised by m_41739_ into a new CompoundTag
     * under the pending key.
     */
    public static void stashForRespawnReturn(Player owner, ItemStack shieldItem) {
        CompoundTag persisted = owner.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128365_(PENDING_SHIELD_RETURN_TAG, shieldItem.m_41739_(new CompoundTag()));
        // Puts the persisted tag back on the player data, so the entry is attached whether or not
        // that tag already existed.
        owner.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        // Ordinary respawns with nothing pending end here.
        if (!persisted.m_128441_(PENDING_SHIELD_RETURN_TAG)) return;

        ItemStack shield = ItemStack.m_41712_(persisted.m_128469_(PENDING_SHIELD_RETURN_TAG));
        // The entry is removed before the shield is handed out, so a later respawn cannot return
        // it twice.
        persisted.m_128473_(PENDING_SHIELD_RETURN_TAG);
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);

        // A stack that reloads as empty is discarded without any message.
        if (shield.m_41619_()) return;
        // Tries an empty m_21206_ slot first, then the inventory through m_36054_, and drops the
        // shield at the player with m_36176_ only if both fail.
        if (player.m_21206_().m_41619_()) {
            player.m_21008_(InteractionHand.OFF_HAND, shield);
        } else if (!player.m_150109_().m_36054_(shield)) {
            player.m_36176_(shield, false);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        // Reflection needs a Player victim with the shield in m_21206_ who is also m_21254_.
        if (!(victim.m_21206_().m_41720_() instanceof ManaIngrainedShieldItem)) return;
        if (!victim.m_21254_()) return;

        Entity attackerEntity = event.getSource().m_7639_();
        // A null or non-living source entity ends here, because instanceof fails for both.
        if (!(attackerEntity instanceof LivingEntity attacker)) return;
        // Reflects only when the roll is below 0.35, so about 35% of qualifying hits.
        if (victim.m_217043_().m_188501_() >= THORNS_REFLECT_CHANCE) return;

        // Damage is 1 plus m_188503_(4); for a roll of 2 that is 3.
        int damage = 1 + victim.m_217043_().m_188503_(4);
        // The source is built from the victim, so the attacker is hit by the shield holder; the
        // damage the victim takes is left unchanged.
        attacker.m_6469_(victim.m_269291_().m_269374_(victim), damage);
    }
}
