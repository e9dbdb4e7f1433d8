package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.enchantment.FrostWalkerEnchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Implements the effects granted by rune armor trims. Each armor slot grants its own effect
 * depending on the rune trim material it carries.
 *
 * Passive effects are granted via {@link ModEffectStacking} every player tick with a short
 * duration, so they run out soon after the trimmed piece is taken off.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class RuneArmorTrimEvents {

    private static final ResourceLocation EARTH_RUNE_TRIM = new ResourceLocation("goldswands", "earth_rune");
    private static final ResourceLocation WATER_RUNE_TRIM = new ResourceLocation("goldswands", "water_rune");
    private static final ResourceLocation LIGHTNING_RUNE_TRIM = new ResourceLocation("goldswands", "lightning_rune");
    private static final ResourceLocation FIRE_RUNE_TRIM = new ResourceLocation("goldswands", "fire_rune");
    public static final ResourceLocation SOUL_RUNE_TRIM = new ResourceLocation("goldswands", "soul_rune");
    public static final ResourceLocation SCULK_RUNE_TRIM = new ResourceLocation("goldswands", "sculk_rune");

    /**
     * Duration of the passive effects (Speed, Haste, Night Vision, Strength, etc.) refreshed
     * every applicable tick. Kept short so the effect expires quickly once the armor is removed
     * or its condition is no longer met.
     */
    private static final int SHORT_CONDITIONAL_REFRESH_TICKS = 30;

    /**
     * Players who attacked an undead mob while wearing the Soul Rune helmet. Cleared once the
     * Soul Rune helmet is no longer worn.
     */
    private static final Set<UUID> UNDEAD_MASK_BROKEN = new HashSet<>();

    /** Radius around the player within which the Fire Rune converts lava source blocks. */
    private static final int LAVA_WALKER_RADIUS = 3;
    /**
     * Ticks a converted block survives before reverting to lava. Refreshed whenever the player
     * passes within range, so a player walking above it keeps the walkway.
     */
    private static final int LAVA_WALKER_REVERT_TICKS = 100;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        var registryAccess = player.m_9236_().m_9598_();
        applyForSlot(player, registryAccess, EquipmentSlot.HEAD);
        applyForSlot(player, registryAccess, EquipmentSlot.CHEST);
        applyForSlot(player, registryAccess, EquipmentSlot.LEGS);
        applyForSlot(player, registryAccess, EquipmentSlot.FEET);

        // Undead masking is only broken while the trimmed Soul Rune helmet is worn; taking it off
        // clears the broken flag.
        if (!SOUL_RUNE_TRIM.equals(trimmedRuneMaterial(registryAccess, player.m_6844_(EquipmentSlot.HEAD)))) {
            UNDEAD_MASK_BROKEN.remove(player.m_20148_());
        }
    }

    /**
     * Reactive rune effects when an entity is hurt: Sculk Rune helmet (sound and Darkness on the
     * attacker), Soul Rune helmet (attacking undead breaks the mask), Fire Rune chestplate
     * (attacker set on fire) and Lightning Rune leggings (10% lightning on the attacker).
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        var entity = event.getEntity();
        var source = event.getSource();
        Entity attacker = source.m_7639_();

        // Sculk Rune helmet: a hurt player plays a sound at double volume.
        if (entity instanceof ServerPlayer victim) {
            var victimRegistry = victim.m_9236_().m_9598_();
            if (SCULK_RUNE_TRIM.equals(trimmedRuneMaterial(victimRegistry, victim.m_6844_(EquipmentSlot.HEAD)))) {
                victim.m_9236_().m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                        SoundEvents.f_215750_, SoundSource.HOSTILE, 2.0F, 1.0F);
                // Darkness (10s) on the attacker if it is a living entity.
                if (attacker instanceof LivingEntity livingAttacker) {
                    com.allenia.goldswands.effects.ModEffectStacking.grant(livingAttacker,
                            "sculk_rune_helmet_shriek_darkness", new MobEffectInstance(MobEffects.f_216964_, 200, 0));
                }
            }
        }

        // Soul Rune helmet: a player hitting an undead entity (other than the Wither) breaks the
        // mask (see onLivingChangeTarget). The flag clears when the trimmed helmet is removed.
        if (attacker instanceof ServerPlayer player && entity.m_6336_() == MobType.f_21641_
                && !(entity instanceof WitherBoss)) {
            var registryAccess = player.m_9236_().m_9598_();
            var head = player.m_6844_(EquipmentSlot.HEAD);
            if (SOUL_RUNE_TRIM.equals(trimmedRuneMaterial(registryAccess, head))) {
                UNDEAD_MASK_BROKEN.add(player.m_20148_());
            }
        }

        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        // Fire Rune (chestplate) reflect: anything hitting the player catches fire.
        if (FIRE_RUNE_TRIM.equals(trimmedRuneMaterial(player.m_9236_().m_9598_(), player.m_6844_(EquipmentSlot.CHEST)))) {
            if (attacker != null) {
                attacker.m_20254_(8);
            }
        }

        // Lightning Rune (legs) 10% proc: when the trimmed-legs player is hit by an entity, 10%
        // of the time a lightning bolt strikes that entity.
        if (LIGHTNING_RUNE_TRIM.equals(trimmedRuneMaterial(player.m_9236_().m_9598_(), player.m_6844_(EquipmentSlot.LEGS)))) {
            if (attacker != null && player.m_9236_().m_213780_().m_188501_() < 0.1f) {
                LightningBolt bolt = EntityType.f_20465_.m_20615_(player.m_9236_());
                if (bolt != null) {
                    bolt.m_6027_(attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_());
                    player.m_9236_().m_7967_(bolt);
                }
            }
        }
    }

    /**
     * Sculk Rune (chestplate): heals the attacking player for 10% of the damage dealt.
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        Entity attacker = event.getSource().m_7639_();
        if (!(attacker instanceof ServerPlayer player)) {
            return;
        }
        var registryAccess = player.m_9236_().m_9598_();
        var chest = player.m_6844_(EquipmentSlot.CHEST);
        if (!SCULK_RUNE_TRIM.equals(trimmedRuneMaterial(registryAccess, chest))) {
            return;
        }
        float heal = event.getAmount() * 0.1f;
        player.m_5634_(heal);
    }

    /**
     * Soul Rune helmet: undead entities other than the Wither will not target a player unless
     * that player has broken the mask by attacking one.
     */
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewTarget();
        if (!(target instanceof ServerPlayer player)) {
            return;
        }
        LivingEntity entity = event.getEntity();
        if (entity.m_6336_() != MobType.f_21641_ || entity instanceof WitherBoss) {
            return;
        }
        if (UNDEAD_MASK_BROKEN.contains(player.m_20148_())) {
            return;
        }
        var registryAccess = player.m_9236_().m_9598_();
        var head = player.m_6844_(EquipmentSlot.HEAD);
        if (!SOUL_RUNE_TRIM.equals(trimmedRuneMaterial(registryAccess, head))) {
            return;
        }
        event.setNewTarget(null);
    }

    /**
     * Lightning Rune (helmet): when the trimmed-helmet player's projectile hits an entity, a
     * lightning bolt strikes that entity.
     */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)) {
            return;
        }
        var projectile = event.getProjectile();
        Entity owner = projectile.m_19749_();
        if (!(owner instanceof ServerPlayer player)) {
            return;
        }
        var registryAccess = player.m_9236_().m_9598_();
        var head = player.m_6844_(EquipmentSlot.HEAD);
        if (!LIGHTNING_RUNE_TRIM.equals(trimmedRuneMaterial(registryAccess, head))) {
            return;
        }
        Entity target = hit.m_82443_();
        LightningBolt bolt = EntityType.f_20465_.m_20615_(player.m_9236_());
        if (bolt != null) {
            bolt.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_());
            player.m_9236_().m_7967_(bolt);
        }
    }

    /**
     * Grants the effect associated with {@code slot} if that armor piece currently carries a
     * rune trim, otherwise nothing happens.
     */
    private static void applyForSlot(ServerPlayer player, RegistryAccess registryAccess, EquipmentSlot slot) {
        ItemStack stack = player.m_6844_(slot);
        if (stack.m_41619_()) return;
        ResourceLocation trimMaterial = trimmedRuneMaterial(registryAccess, stack);
        if (trimMaterial == null) return;
        if (EARTH_RUNE_TRIM.equals(trimMaterial)) {
            applyEarthRuneEffect(player, slot);
        } else if (WATER_RUNE_TRIM.equals(trimMaterial)) {
            applyWaterRuneEffect(player, slot);
        } else if (LIGHTNING_RUNE_TRIM.equals(trimMaterial)) {
            applyLightningRuneEffect(player, slot);
        } else if (FIRE_RUNE_TRIM.equals(trimMaterial)) {
            applyFireRuneEffect(player, slot);
        } else if (SOUL_RUNE_TRIM.equals(trimMaterial)) {
            applySoulRuneEffect(player, slot);
        } else if (SCULK_RUNE_TRIM.equals(trimMaterial)) {
            applySculkRuneEffect(player, slot);
        }
    }

    /** Returns the registry id of the armor's trim material (e.g. {@code goldswands:earth_rune}), or null if it has no trim. */
    public static ResourceLocation trimmedRuneMaterial(RegistryAccess registryAccess, ItemStack armor) {
        var trimOpt = ArmorTrim.m_266285_(registryAccess, armor);
        if (trimOpt.isEmpty()) return null;
        var material = trimOpt.get().m_266210_();
        var key = material.m_203543_();
        return key.map(ResourceKey::m_135782_).orElse(null);
    }

    private static void applyEarthRuneEffect(ServerPlayer player, EquipmentSlot slot) {
        switch (slot) {
            case HEAD -> com.allenia.goldswands.effects.ModEffectStacking.grant(player, "earth_rune_helmet_night_vision",
                    new MobEffectInstance(MobEffects.f_19611_, SHORT_CONDITIONAL_REFRESH_TICKS, 0, true, false));
            case CHEST -> com.allenia.goldswands.effects.ModEffectStacking.grant(player, "earth_rune_chestplate_resistance",
                    new MobEffectInstance(MobEffects.f_19606_, SHORT_CONDITIONAL_REFRESH_TICKS, 0, true, false));
            case LEGS -> com.allenia.goldswands.effects.ModEffectStacking.grant(player, "earth_rune_leggings_strength",
                    new MobEffectInstance(MobEffects.f_19600_, SHORT_CONDITIONAL_REFRESH_TICKS, 0, true, false));
            case FEET -> com.allenia.goldswands.effects.ModEffectStacking.grant(player, "earth_rune_boots_speed",
                    new MobEffectInstance(MobEffects.f_19596_, SHORT_CONDITIONAL_REFRESH_TICKS, 0, true, false));
            default -> {}
        }
    }

    private static void applyWaterRuneEffect(ServerPlayer player, EquipmentSlot slot) {
        switch (slot) {
            case HEAD -> com.allenia.goldswands.effects.ModEffectStacking.grant(player, "water_rune_helmet_water_breathing",
                    new MobEffectInstance(MobEffects.f_19608_, SHORT_CONDITIONAL_REFRESH_TICKS, 0, true, false));
            case CHEST -> com.allenia.goldswands.effects.ModEffectStacking.grant(player, "water_rune_chestplate_regeneration",
                    new MobEffectInstance(MobEffects.f_19605_, SHORT_CONDITIONAL_REFRESH_TICKS, 0, true, false));
            case LEGS -> com.allenia.goldswands.effects.ModEffectStacking.grant(player, "water_rune_leggings_dolphins_grace",
                    new MobEffectInstance(MobEffects.f_19593_, SHORT_CONDITIONAL_REFRESH_TICKS, 0, true, false));
            case FEET -> tickWaterRuneFrostWalker(player);
            default -> {}
        }
    }

    /**
     * Water Rune (boots): applies Frost Walker (level 2) at the player's position every tick, then
     * replaces matching blocks in a radius-4 square one layer below the player.
     */
    private static void tickWaterRuneFrostWalker(ServerPlayer player) {
        Level level = player.m_9236_();
        FrostWalkerEnchantment.m_45018_(player, level, player.m_20183_(), 2);

        BlockPos origin = player.m_20183_();
        int radius = 4;
        for (BlockPos blockpos : BlockPos.m_121940_(origin.m_7918_(-radius, -1, -radius), origin.m_7918_(radius, -1, radius))) {
            if (level.m_8055_(blockpos).m_60713_(Blocks.f_50449_)) {
                level.m_46597_(blockpos.m_7949_(), Blocks.f_50126_.m_49966_());
            }
        }
    }

    private static void applyLightningRuneEffect(ServerPlayer player, EquipmentSlot slot) {
        // Chestplate -> Haste; Boots -> Speed IV.
        switch (slot) {
            case CHEST -> com.allenia.goldswands.effects.ModEffectStacking.grant(player, "lightning_rune_chestplate_haste",
                    new MobEffectInstance(MobEffects.f_19598_, SHORT_CONDITIONAL_REFRESH_TICKS, 0, true, false));
            case FEET -> com.allenia.goldswands.effects.ModEffectStacking.grant(player, "lightning_rune_boots_speed",
                    new MobEffectInstance(MobEffects.f_19596_, SHORT_CONDITIONAL_REFRESH_TICKS, 3, true, false));
            default -> {}
        }
    }

    private static void applyFireRuneEffect(ServerPlayer player, EquipmentSlot slot) {
        // Helmet -> Speed II while on fire or in lava; Leggings -> Fire Resistance; Boots -> Lava Walker.
        switch (slot) {
            case HEAD -> {
                if (player.m_6060_() || player.m_20077_()) {
                    com.allenia.goldswands.effects.ModEffectStacking.grant(player, "fire_rune_helmet_speed",
                            new MobEffectInstance(MobEffects.f_19596_, SHORT_CONDITIONAL_REFRESH_TICKS, 1, true, false));
                }
            }
            case LEGS -> com.allenia.goldswands.effects.ModEffectStacking.grant(player, "fire_rune_leggings_fire_resistance",
                    new MobEffectInstance(MobEffects.f_19607_, SHORT_CONDITIONAL_REFRESH_TICKS, 0, true, false));
            case FEET -> tickFireRuneLavaWalker(player);
            default -> {}
        }
    }

    /** Identifies a converted block by its dimension and position. */
    private record LevelPosKey(ResourceKey<Level> level, BlockPos pos) {}

    /**
     * Blocks currently converted by the Fire Rune Lava Walker, keyed by level + position, mapped
     * to the gameTime they revert.
     */
    private static final Map<LevelPosKey, Long> LAVA_WALKER_CONVERTED = new HashMap<>();

    /**
     * Fire Rune (boots): converts lava source blocks within a radius-3 disc one layer below the
     * player (the block above must have no collision shape). Each converted block reverts to lava
     * once the player has not been in range for {@link #LAVA_WALKER_REVERT_TICKS} ticks.
     */
    private static void tickFireRuneLavaWalker(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();

        BlockPos center = player.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-LAVA_WALKER_RADIUS, -1, -LAVA_WALKER_RADIUS),
                center.m_7918_(LAVA_WALKER_RADIUS, -1, LAVA_WALKER_RADIUS))) {
            if (!pos.m_203195_(player.m_20182_(), LAVA_WALKER_RADIUS)) continue;

            BlockPos immutable = pos.m_7949_();
            BlockState state = level.m_8055_(immutable);
            LevelPosKey key = new LevelPosKey(level.m_46472_(), immutable);

            if (state.m_60713_(Blocks.f_49991_) && state.m_60819_().m_76170_()
                    && level.m_8055_(immutable.m_7494_()).m_60812_(level, immutable.m_7494_()).m_83281_()) {
                level.m_7731_(immutable, Blocks.f_50137_.m_49966_(), 3);
                LAVA_WALKER_CONVERTED.put(key, now + LAVA_WALKER_REVERT_TICKS);
            } else if (state.m_60713_(Blocks.f_50137_) && LAVA_WALKER_CONVERTED.containsKey(key)) {
                // The player is still in range: keep the walkway alive.
                LAVA_WALKER_CONVERTED.put(key, now + LAVA_WALKER_REVERT_TICKS);
            }
        }
    }

    /** Runs the expiry sweep once every level tick, so converted blocks revert even with no wearer nearby. */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel serverLevel) {
            sweepExpiredLavaWalkerBlocks(serverLevel, serverLevel.m_46467_());
        }
    }

    /** Reverts the level's expired converted blocks to lava. */
    private static void sweepExpiredLavaWalkerBlocks(ServerLevel level, long now) {
        LAVA_WALKER_CONVERTED.entrySet().removeIf(entry -> {
            LevelPosKey key = entry.getKey();
            if (!key.level().equals(level.m_46472_()) || entry.getValue() > now) {
                return false;
            }
            // Revert only if the converted block is still there.
            if (level.m_8055_(key.pos()).m_60713_(Blocks.f_50137_)) {
                level.m_7731_(key.pos(), Blocks.f_49991_.m_49966_(), 3);
            }
            return true;
        });
    }

    /**
     * Soul Rune (legs): while the wearer stands on the block checked below, grants Strength,
     * Resistance and Speed.
     */
    private static void applySoulRuneEffect(ServerPlayer player, EquipmentSlot slot) {
        switch (slot) {
            case LEGS -> {
                boolean onSoulSand = player.m_9236_().m_8055_(player.m_20097_()).m_60713_(Blocks.f_50135_);
                if (onSoulSand) {
                    com.allenia.goldswands.effects.ModEffectStacking.grant(player, "soul_rune_leggings_strength",
                            new MobEffectInstance(MobEffects.f_19600_, SHORT_CONDITIONAL_REFRESH_TICKS, 0, true, false));
                    com.allenia.goldswands.effects.ModEffectStacking.grant(player, "soul_rune_leggings_resistance",
                            new MobEffectInstance(MobEffects.f_19606_, SHORT_CONDITIONAL_REFRESH_TICKS, 0, true, false));
                    com.allenia.goldswands.effects.ModEffectStacking.grant(player, "soul_rune_leggings_speed",
                            new MobEffectInstance(MobEffects.f_19596_, SHORT_CONDITIONAL_REFRESH_TICKS, 0, true, false));
                }
            }
            default -> {}
        }
    }

    /**
     * Sculk Rune (leggings): Invisibility without particles or icon only while the player is
     * crouching and standing still; moving or standing up immediately revokes the grant.
     */
    private static void applySculkRuneEffect(ServerPlayer player, EquipmentSlot slot) {
        switch (slot) {
            case LEGS -> {
                boolean stationary = player.m_6047_()
                        && player.m_20184_().m_165925_() < 0.0001;
                if (stationary) {
                    com.allenia.goldswands.effects.ModEffectStacking.grant(player, "sculk_rune_leggings_invisibility",
                            new MobEffectInstance(MobEffects.f_19609_, SHORT_CONDITIONAL_REFRESH_TICKS, 0, true, false, false));
                } else {
                    com.allenia.goldswands.effects.ModEffectStacking.revoke(player, "sculk_rune_leggings_invisibility", MobEffects.f_19609_);
                }
            }
            default -> {}
        }
    }

    /**
     * Soul Rune (chestplate): a player wearing the trim has a 50% chance to survive a death,
     * unless the damage source carries the excluded damage type tag. On survival the player is
     * left at 1 health with all effects cleared, gets a recovery buff, and the chestplate loses
     * half its remaining durability (a chestplate below 25% durability drops to 1 instead).
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            return;
        }
        var registryAccess = player.m_9236_().m_9598_();
        var chest = player.m_6844_(EquipmentSlot.CHEST);
        if (!SOUL_RUNE_TRIM.equals(trimmedRuneMaterial(registryAccess, chest))) {
            return;
        }
        if (!player.m_9236_().m_213780_().m_188499_()) {
            return;
        }

        event.setCanceled(true);
        player.m_21153_(1.0f);
        player.m_21219_();

        // Recovery buff: Regeneration II (45s), Absorption II (5s) and Fire Resistance (40s).
        com.allenia.goldswands.effects.ModEffectStacking.grant(player, "soul_rune_chestplate_regeneration",
                new MobEffectInstance(MobEffects.f_19605_, 900, 1));
        com.allenia.goldswands.effects.ModEffectStacking.grant(player, "soul_rune_chestplate_absorption",
                new MobEffectInstance(MobEffects.f_19617_, 100, 1));
        com.allenia.goldswands.effects.ModEffectStacking.grant(player, "soul_rune_chestplate_fire_resistance",
                new MobEffectInstance(MobEffects.f_19607_, 800, 0));

        // Totem-style activation animation plus a sound at the player.
        player.m_9236_().m_7605_(player, (byte) 35);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0f, 1.0f);

        int maxDurability = chest.m_41776_();
        int remaining = maxDurability - chest.m_41773_();
        int newRemaining = remaining < maxDurability / 4 ? 1 : Math.max(1, remaining - remaining / 2);
        chest.m_41721_(maxDurability - newRemaining);
    }
}
