/*
 * Keeps a per-player record of a captured mob soul in the player's persistent NBT, with one
 * absorbed slot and one inherited slot, and turns whichever keys are held into status effects,
 * flight abilities, client movement flags and reactions to game events. absorb and inheritSoul
 * write a key and then call applyAbsorbedEffect and the sync helpers. clear and
 * releaseInheritedSoul erase the key and pass the same key to removeAbsorbedEffect, so the two
 * switch tables must stay paired. The Forge handlers and the end-of-tick hook call holds() on each
 * event rather than caching it, so a changed key takes effect on the next event. Crouch, glide,
 * freeze and temporary-bed state lives in static UUID-keyed maps and sets; cooldown ends and the
 * ever-absorbed set live in NBT.
 */
package com.allenia.goldswands.items;

import com.mojang.datafixers.util.Either;
import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.entity.IGoldsWandsBoss;
import com.allenia.goldswands.entity.UndeadAllyUtil;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncDragonFlightStatePacket;
import com.allenia.goldswands.network.SyncSoulAbsorptionStatePacket;
import com.allenia.goldswands.network.SyncSpiderClimbStatePacket;
import com.allenia.goldswands.network.SyncStriderLavaWalkStatePacket;
import com.allenia.goldswands.spells.DragonWingsState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.Unit;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingGetProjectileEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side game logic for the soul-absorption system: stores the held
 * soul on the player, grants / revokes the soul-mapped status effects,
 * applies signature per-mob behaviours, and broadcasts the
 * "&lt;mob&gt;'s soul is released to the afterlife" message.
 *
 * <p>Most per-player work is guarded by {@link ServerPlayer} checks or
 * client-side early returns so it only runs on the logical server.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class SoulAbsorptionEvents {

    /** NBT key on player persistent data — present after the player takes a soul. */
    private static final String ABSORBED_TAG = "GoldswandsAbsorbedSoul";

    /** 5 minutes (6000 ticks) of cooldown after respawning from a released soul. */
    public static final int RESPAWN_COOLDOWN_TICKS = 6000;

    /** NBT key: server-tick at which the respawn cooldown finishes. */
    private static final String RESPAWN_COOLDOWN_END_TAG = "GoldswandsSoulAbsorptionRespawnCooldownEnd";

    /** 15 seconds (300 ticks) — short cooldown after a missed attempt. */
    public static final int MISS_COOLDOWN_TICKS = 300;

    /** NBT key: server-tick at which the miss cooldown finishes. */
    private static final String MISS_COOLDOWN_END_TAG = "GoldswandsSoulAbsorptionMissCooldownEnd";

    /**
     * NBT key: pending cooldown trigger. {@link #clear} sets this; the next
     * {@link PlayerEvent.PlayerRespawnEvent} reads it, starts the respawn
     * cooldown, and clears the flag.
     */
    private static final String PENDING_RESPAWN_COOLDOWN_TAG = "GoldswandsSoulAbsorptionPendingRespawnCooldown";

    /**
     * Only the absorbed key is tested. A player holding nothing but an inherited soul reports
     * false here, and syncHeldState uses this method, so the client's held flag also ignores the
     * inherited slot.
     */
    public static boolean hasAbsorbed(Player player) {
        return getPersisted(player).m_128441_(ABSORBED_TAG);
    }

    // ── Held-state machine ──────────────────────────────

    /** True if the miss cooldown is active. */
    public static boolean isMissCooldownActive(Player player, long now) {
        // The stored end tick and the fixed 300-tick length go to CooldownSpeed.isReadyByEnd, and
        // the method returns the opposite of its answer. True therefore means the player must
        // still wait.
        CompoundTag p = getPersisted(player);
        return !CooldownSpeed.isReadyByEnd(now, p.m_128454_(MISS_COOLDOWN_END_TAG), MISS_COOLDOWN_TICKS);
    }

    /** Start the 15-second miss cooldown. */
    public static void startMissCooldown(Player player, long now) {
        CompoundTag p = getPersisted(player);
        // The end is stored as an absolute game tick. For example, now = 12000 stores 12300.
        // syncHeldState then sends this end to the client together with the respawn-cooldown end.
        p.m_128356_(MISS_COOLDOWN_END_TAG, now + MISS_COOLDOWN_TICKS);
        savePersisted(player, p);
        syncHeldState(player);
    }

    @Nullable
    public static String getAbsorbed(Player player) {
        CompoundTag p = getPersisted(player);
        // Null means the slot is empty; holds and onPlayerTick treat it as nothing held. A stored
        // value is an entity registry id string such as minecraft:bat, which is the form every key
        // constant below uses.
        return p.m_128441_(ABSORBED_TAG) ? p.m_128461_(ABSORBED_TAG) : null;
    }

    /** Inherited soul — kept separate from the absorb slot. */
    private static final String INHERITED_TAG = "GoldswandsInheritedSoul";

    @Nullable
    public static String getInheritedSoul(Player player) {
        CompoundTag p = getPersisted(player);
        return p.m_128441_(INHERITED_TAG) ? p.m_128461_(INHERITED_TAG) : null;
    }

    /** True if the player currently holds {@code key} as either their absorbed OR inherited soul. */
    private static boolean holds(Player player, String key) {
        // equals is called on the non-null key argument, so an empty slot returns null, simply
        // fails to match and never throws. A match in either slot is enough, which lets every
        // handler below treat absorbed and inherited souls the same way.
        return key.equals(getAbsorbed(player)) || key.equals(getInheritedSoul(player));
    }

    /**
     * Store {@code entityTypeKey} as the player's inherited soul. Player souls
     * are never inherited. Applies the inherited effect and movement flags;
     * does NOT apply cooldowns or the public chat message.
     */
    public static void inheritSoul(Player player, String entityTypeKey) {
        // Player-soul keys are refused before anything is written. The PLAYER branch of
        // removeAbsorbedEffect, which strips copied effects, can therefore only be reached through
        // the absorbed slot.
        if (PLAYER.equals(entityTypeKey)) return;
        CompoundTag p = getPersisted(player);
        // Every mutator in this class follows the same order: read the compound with getPersisted,
        // edit it, then write it back with savePersisted before effects or packets are touched.
        p.m_128359_(INHERITED_TAG, entityTypeKey);
        savePersisted(player, p);
        // Effects are applied after the save. holds() already sees the new key when
        // syncMovementEligibilities re-reads the NBT on the next line.
        applyAbsorbedEffect(player, entityTypeKey);
        syncMovementEligibilities(player);
    }

    /** Drop the inherited soul. Removes effects + flags. */
    public static void releaseInheritedSoul(Player player) {
        String soul = getInheritedSoul(player);
        // With no inherited key the method returns at once: no NBT write, no revoke and no
        // packets.
        if (soul == null) return;
        CompoundTag p = getPersisted(player);
        p.m_128473_(INHERITED_TAG);
        savePersisted(player, p);
        // The key was read before it was removed from the compound, which lets
        // removeAbsorbedEffect still choose the matching revoke branch.
        removeAbsorbedEffect(player, soul);
        syncMovementEligibilities(player);
    }

    /**
     * Re-evaluate all client-side movement-eligibility flags against the
     * player's current held souls (absorbed + inherited).
     */
    private static void syncMovementEligibilities(Player player) {
        // Spider and cave spider share one climb flag. All three flags are sent on every call,
        // whether or not they changed, and the send helpers do nothing for a player that is not a
        // ServerPlayer.
        syncSpiderClimbEligibility(player, holds(player, SPIDER) || holds(player, CAVE_SPIDER));
        // Dragon flight also counts an active DragonWingsState. Releasing an ender dragon soul
        // while wings are active leaves this flag true.
        syncDragonFlightEligibility(player, hasDragonFlight(player));
        syncStriderLavaWalkEligibility(player, holds(player, STRIDER));
    }

    public static boolean isRespawnCooldownActive(Player player, long now) {
        CompoundTag p = getPersisted(player);
        // Same pattern as the miss cooldown. The end tick written by onPlayerRespawn is checked
        // against now with the 6000-tick length, and the result is negated so that true means
        // still cooling down.
        return !CooldownSpeed.isReadyByEnd(now, p.m_128454_(RESPAWN_COOLDOWN_END_TAG), RESPAWN_COOLDOWN_TICKS);
    }

    /** Cumulative set of every mob the player has ever absorbed (for "every last one" advancement). */
    private static final String EVER_ABSORBED_TAG = "GoldswandsEverAbsorbed";

    private static Set<String> everAbsorbed(Player player) {
        Set<String> out = new HashSet<>();
        // The list is read with element type 8, the NBT string tag type, and each entry is read as
        // a string. Loading into a HashSet collapses any repeated entries.
        ListTag list = getPersisted(player).m_128437_(EVER_ABSORBED_TAG, 8);
        for (int i = 0; i < list.size(); i++) out.add(list.m_128778_(i));
        return out;
    }

    /** Every minecraft: entity that counts toward the "every last one" achievement (= excludes MISC entities). */
    private static Set<String> allVanillaMobKeys() {
        Set<String> out = new HashSet<>();
        // Walks the whole entity-type registry on each call. absorb calls it once per absorption,
        // so the target set reflects the types registered at that moment.
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES) {
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
            if (key == null) continue;
            // Only the minecraft namespace counts and MISC-category types are skipped. Mod types
            // such as goldswands:mage never affect the every-last-one check.
            if (!"minecraft".equals(key.m_135827_())) continue;
            if (type.m_20674_() == MobCategory.MISC) continue;
            out.add(key.toString());
        }
        return out;
    }

    // ── Server-side absorb / clear ───────────────────────
    public static void absorb(Player player, String entityTypeKey) {
        CompoundTag p = getPersisted(player);
        // The absorbed key is written first. The cumulative set is then rebuilt from the saved
        // list plus this key, and both go into the same compound before one savePersisted call.
        p.m_128359_(ABSORBED_TAG, entityTypeKey);
        Set<String> seen = everAbsorbed(player);
        seen.add(entityTypeKey);
        // The list is rebuilt from the set on every absorb. Its order follows HashSet iteration
        // rather than absorption order, and it never holds a duplicate, even when the same mob is
        // absorbed repeatedly.
        ListTag list = new ListTag();
        for (String s : seen) list.add(StringTag.m_129297_(s));
        p.m_128365_(EVER_ABSORBED_TAG, list);
        savePersisted(player, p);

        // Achievements: special-named souls
        if (seen.contains(ENDER_DRAGON)) ModAdvancements.award(player, "borrowed_wings", "absorbed");
        // The named-soul awards test the cumulative set, not only the new key. After a wither has
        // ever been absorbed, this award is requested again on every later absorb of any mob.
        if (seen.contains(WITHER)) ModAdvancements.award(player, "three_heads_one_host", "absorbed");
        if (seen.contains(WARDEN)) ModAdvancements.award(player, "it_hears_you_now", "absorbed");
        // Example: a player who has absorbed every non-MISC minecraft type but one gets nothing
        // until that last type arrives. If the registry gains another vanilla mob type, that type
        // must also be absorbed.
        if (seen.containsAll(allVanillaMobKeys())) ModAdvancements.award(player, "every_last_one", "absorbed_them_all");

        // Effects, movement flags and the held packet are handled after the NBT save.
        // syncHeldState sends held=true together with both stored cooldown ends.
        applyAbsorbedEffect(player, entityTypeKey);
        syncMovementEligibilities(player);
        syncHeldState(player);
        // Dedicated advancement for absorbing a sniffer.
        if (SNIFFER.equals(entityTypeKey) && player instanceof ServerPlayer sp && sp.m_20194_() != null) {
            // The sniffer award looks the advancement up by id on the server and grants the
            // absorbed_sniffer criterion only when the lookup succeeds. The other awards go
            // through ModAdvancements.award instead.
            Advancement adv = sp.m_20194_().m_129889_()
                    .m_136041_(new ResourceLocation("goldswands", "why_would_you_even_do_that"));
            if (adv != null) sp.m_8960_().m_135988_(adv, "absorbed_sniffer");
        }
    }

    public static void clear(Player player) {
        CompoundTag p = getPersisted(player);
        // Only the absorbed slot is cleared. With no absorbed key there is no broadcast, no
        // pending respawn cooldown and no sync, even if an inherited soul is held.
        if (!p.m_128441_(ABSORBED_TAG)) return;
        String absorbedKey = p.m_128461_(ABSORBED_TAG);
        p.m_128473_(ABSORBED_TAG);
        // This flag is the only path from a release to the respawn cooldown. onPlayerRespawn reads
        // and removes it, so a release with no later respawn never starts the 6000-tick timer.
        p.m_128379_(PENDING_RESPAWN_COOLDOWN_TAG, true);
        savePersisted(player, p);
        removeAbsorbedEffect(player, absorbedKey);
        syncMovementEligibilities(player);
        // Transient per-player entries are dropped so a later absorb of the same mob starts fresh
        // rather than resuming an old crouch edge, a half-burnt creeper fuse, a glide, or a stale
        // shulker anchor. SHEEP_LAST_ATTEMPT and SHEEP_TEMP_BEDS are not touched here.
        ENDERMAN_WAS_CROUCHING.remove(player.m_20148_());
        CREEPER_FUSE_PROGRESS.remove(player.m_20148_());
        DRAGON_GLIDING.remove(player.m_20148_());
        SHULKER_FREEZE_ANCHOR.remove(player.m_20148_());

        // Broadcast "<MobName>'s soul is released to the afterlife"
        ResourceLocation ek = ResourceLocation.m_135820_(absorbedKey);
        // If the key fails to parse or no registered type matches it, the raw key string becomes
        // the displayed name at the start of the message.
        EntityType<?> et = ek != null ? ForgeRegistries.ENTITY_TYPES.getValue(ek) : null;
        Component victimName = et != null ? et.m_20676_() : Component.m_237113_(absorbedKey);
        // The name comes first, then the fixed suffix, and the whole line is grey italic.
        Component toBroadcast = Component.m_237119_()
                .m_7220_(victimName)
                .m_7220_(Component.m_237113_("'s soul is released to the afterlife"))
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        // A server player with a server reference sends the line to every player on the player
        // list. Any other player object shows the message only to itself.
        if (player instanceof ServerPlayer sp && sp.m_20194_() != null) {
            sp.m_20194_().m_6846_().m_240416_(toBroadcast, false);
        } else {
            player.m_213846_(toBroadcast);
        }
        // Sent after the slot is removed, so the client receives held=false together with the
        // cooldown ends as they are at this moment. The respawn end is only updated later, by
        // onPlayerRespawn.
        syncHeldState(player);
    }

    // ── Absorbed-player: copied effects ──────

    /** Persisted list of effect registry IDs copied from an absorbed player. */
    private static final String ABSORBED_PLAYER_EFFECTS_TAG = "GoldswandsAbsorbedPlayerEffects";

    public static void storeAbsorbedPlayerEffects(Player player, List<MobEffect> effects) {
        CompoundTag p = getPersisted(player);
        ListTag list = new ListTag();
        // Effects without a registry id are skipped. The new list replaces any earlier one under
        // the same tag instead of merging with it.
        for (MobEffect e : effects) {
            ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(e);
            if (id != null) list.add(StringTag.m_129297_(id.toString()));
        }
        p.m_128365_(ABSORBED_PLAYER_EFFECTS_TAG, list);
        savePersisted(player, p);
    }

    private static List<MobEffect> readAbsorbedPlayerEffects(Player player) {
        List<MobEffect> out = new ArrayList<>();
        ListTag list = getPersisted(player).m_128437_(ABSORBED_PLAYER_EFFECTS_TAG, 8);
        for (int i = 0; i < list.size(); i++) {
            // Ids that no longer parse or resolve to a registered effect are dropped, so the
            // returned list can be shorter than the stored one.
            ResourceLocation id = ResourceLocation.m_135820_(list.m_128778_(i));
            MobEffect e = id != null ? ForgeRegistries.MOB_EFFECTS.getValue(id) : null;
            if (e != null) out.add(e);
        }
        return out;
    }

    // ── Effect mapping ──────────────────────────────────
    private static final String BAT        = "minecraft:bat";
    private static final String CAT        = "minecraft:cat";
    private static final String CHICKEN    = "minecraft:chicken";
    private static final String COD        = "minecraft:cod";
    private static final String SALMON     = "minecraft:salmon";
    private static final String FOX        = "minecraft:fox";
    private static final String GLOW_SQUID = "minecraft:glow_squid";
    private static final String HORSE      = "minecraft:horse";
    private static final String MOOSHROOM  = "minecraft:mooshroom";
    private static final String MULE       = "minecraft:mule";
    private static final String DONKEY     = "minecraft:donkey";
    private static final String AXOLOTL    = "minecraft:axolotl";
    private static final String OCELOT    = "minecraft:ocelot";
    private static final String PARROT     = "minecraft:parrot";
    private static final String PIG        = "minecraft:pig";
    private static final String PUFFERFISH   = "minecraft:pufferfish";
    private static final String RABBIT       = "minecraft:rabbit";
    private static final String SHEEP        = "minecraft:sheep";
    private static final String SKELETON_HORSE = "minecraft:skeleton_horse";
    private static final String SQUID        = "minecraft:squid";
    private static final String STRIDER      = "minecraft:strider";
    private static final String TADPOLE      = "minecraft:tadpole";
    private static final String TROPICAL_FISH = "minecraft:tropical_fish";
    private static final String TURTLE       = "minecraft:turtle";
    private static final String VILLAGER            = "minecraft:villager";
    private static final String WANDERING_TRADER    = "minecraft:wandering_trader";
    private static final String CAMEL               = "minecraft:camel";
    private static final String ALLAY               = "minecraft:allay";
    private static final String SNIFFER             = "minecraft:sniffer";
    private static final String BEE                 = "minecraft:bee";
    private static final String DOLPHIN             = "minecraft:dolphin";
    private static final String ENDERMAN = "minecraft:enderman";
    private static final String GOAT     = "minecraft:goat";
    private static final String IRON_GOLEM = "minecraft:iron_golem";
    private static final String LLAMA    = "minecraft:llama";
    private static final String PANDA     = "minecraft:panda";
    private static final String PIGLIN    = "minecraft:piglin";
    private static final String POLAR_BEAR  = "minecraft:polar_bear";
    private static final String ZOMBIFIED_PIGLIN  = "minecraft:zombified_piglin";
    private static final String HOGLIN            = "minecraft:hoglin";
    private static final String BLAZE       = "minecraft:blaze";
    private static final String CREEPER     = "minecraft:creeper";
    private static final String SPIDER      = "minecraft:spider";
    private static final String CAVE_SPIDER = "minecraft:cave_spider";
    private static final String GUARDIAN    = "minecraft:guardian";
    private static final String SILVERFISH  = "minecraft:silverfish";
    private static final String ENDERMITE   = "minecraft:endermite";
    private static final String SLIME        = "minecraft:slime";
    private static final String MAGMA_CUBE  = "minecraft:magma_cube";
    private static final String WITCH       = "minecraft:witch";
    private static final String PILLAGER    = "minecraft:pillager";
    private static final String VINDICATOR  = "minecraft:vindicator";
    private static final String EVOKER      = "minecraft:evoker";
    private static final String ILLUSIONER  = "minecraft:illusioner";
    private static final String VEX         = "minecraft:vex";
    private static final String RAVAGER     = "minecraft:ravager";
    private static final String PIGLIN_BRUTE = "minecraft:piglin_brute";
    private static final String SHULKER     = "minecraft:shulker";
    private static final String PHANTOM     = "minecraft:phantom";
    private static final String WARDEN      = "minecraft:warden";
    private static final String ENDER_DRAGON = "minecraft:ender_dragon";
    private static final String WITHER      = "minecraft:wither";
    /** Game-time of the last "wither spawns skeletons" trigger. */
    private static final String WITHER_SPAWN_LAST_TAG = "GoldswandsWitherSpawnLast";
    /**
     * 1200 ticks is one minute at 20 ticks per second. The last trigger tick is kept in the
     * persisted NBT under WITHER_SPAWN_LAST_TAG, not in a static map.
     */
    private static final int WITHER_SPAWN_COOLDOWN_TICKS = 1200;
    private static final String WOLF        = "minecraft:wolf";
    private static final String DROWNED        = "minecraft:drowned";
    private static final String ELDER_GUARDIAN = "minecraft:elder_guardian";
    private static final String GHAST          = "minecraft:ghast";
    private static final String HUSK           = "minecraft:husk";
    private static final String SKELETON              = "minecraft:skeleton";
    private static final String STRAY                 = "minecraft:stray";
    private static final String WITHER_SKELETON       = "minecraft:wither_skeleton";
    private static final String ZOGLIN                = "minecraft:zoglin";
    private static final String ZOMBIE                = "minecraft:zombie";
    private static final String GOLDSWANDS_ACID_SLIME                 = "goldswands:acid_slime";
    private static final String GOLDSWANDS_DISTURBED_EARTH_FAE        = "goldswands:disturbed_earth_fae";
    private static final String GOLDSWANDS_ELDRITCH_WATER_GUARDIAN    = "goldswands:eldritch_water_guardian";
    private static final String GOLDSWANDS_MAGE                       = "goldswands:mage";
    private static final String GOLDSWANDS_WILDFIRE                   = "goldswands:wildfire";
    private static final String GOLDSWANDS_ANCIENT_ELECTRIC_FAE       = "goldswands:ancient_electric_fae";
    private static final String GOLDSWANDS_STONEBIRD                  = "goldswands:stonebird";
    private static final String COW      = "minecraft:cow";
    private static final String FROG     = "minecraft:frog";

    /** Slow flight speed for ghast, blaze and wildfire souls. */
    private static final float SLOW_FLIGHT_SPEED = 0.025F;

    /** Flight speed for a parrot soul. */
    private static final float PARROT_FLYING_SPEED = 0.005F;

    /**
     * revokeSlowFlight writes this value back when a flying soul is released, whatever speed the
     * player had before absorbing.
     */
    private static final float VANILLA_FLYING_SPEED = 0.05F;

    /**
     * Key for absorbed players. inheritSoul refuses it, and removeAbsorbedEffect uses it to strip
     * every copied effect stored by storeAbsorbedPlayerEffects.
     */
    private static final String PLAYER = "minecraft:player";

    /**
     * Zombified piglin: any hit on the host makes nearby undead mobs within
     * this radius turn on whatever just hit the host.
     */
    private static final double ZOMBIFIED_PIGLIN_HELP_RADIUS = 16.0;

    /**
     * Used like the zombified-piglin radius: the search area is a box around the host's bounding
     * box sized by this value, not a sphere.
     */
    private static final double WOLF_HELP_RADIUS = 16.0;

    // ── Apply / remove the signature effect ──────────────
    private static void applyAbsorbedEffect(Player player, String entityTypeKey) {
        // Every source key granted here must be revoked under the same key in
        // removeAbsorbedEffect. grant uses duration -1, so an effect that is never revoked would
        // never run out on its own.
        switch (entityTypeKey) {
            // The second argument is the source key passed to ModEffectStacking, the third the
            // effect, and the fourth the 0-based amplifier.
            case BAT -> grant(player, "soul_absorption_night_vision", MobEffects.f_19611_, 0);
            case CHICKEN -> grant(player, "soul_absorption_slow_falling", MobEffects.f_19591_, 0);
            case COD, SALMON -> grant(player, "soul_absorption_water_breathing", MobEffects.f_19608_, 0);
            case GLOW_SQUID -> grant(player, "soul_absorption_glowing", MobEffects.f_19619_, 0);
            case HORSE -> {
                grant(player, "soul_absorption_jump_boost", MobEffects.f_19603_, 0);
                grant(player, "soul_absorption_speed", MobEffects.f_19596_, 0);
            }
            case MOOSHROOM -> grant(player, "soul_absorption_saturation", MobEffects.f_19618_, 0);
            case MULE, DONKEY -> {
                grant(player, "soul_absorption_resistance", MobEffects.f_19606_, 0);
                grant(player, "soul_absorption_speed", MobEffects.f_19596_, 0);
            }
            case OCELOT -> grant(player, "soul_absorption_speed", MobEffects.f_19596_, 0);
            case AXOLOTL -> grant(player, "soul_absorption_water_breathing", MobEffects.f_19608_, 0);
            case PIG -> grant(player, "soul_absorption_regeneration", MobEffects.f_19605_, 0);
            // Amplifier 2 is Jump Boost III, stronger than the horse's amplifier 0 (level I) and
            // the camel's 1 (level II).
            case RABBIT -> grant(player, "soul_absorption_jump_boost", MobEffects.f_19603_, 2);
            case SQUID -> grant(player, "soul_absorption_water_breathing", MobEffects.f_19608_, 0);
            case STRIDER -> grant(player, "soul_absorption_fire_resistance", MobEffects.f_19607_, 0);
            case TROPICAL_FISH -> grant(player, "soul_absorption_water_breathing", MobEffects.f_19608_, 0);
            case TURTLE -> {
                grant(player, "soul_absorption_resistance", MobEffects.f_19606_, 1);
                grant(player, "soul_absorption_water_breathing", MobEffects.f_19608_, 0);
            }
            case VILLAGER -> grant(player, "soul_absorption_hero_of_the_village", MobEffects.f_19595_, 0);
            case CAMEL -> grant(player, "soul_absorption_jump_boost", MobEffects.f_19603_, 1);
            case TADPOLE -> grant(player, "soul_absorption_water_breathing", MobEffects.f_19608_, 0);
            case FROG -> {
                grant(player, "soul_absorption_water_breathing", MobEffects.f_19608_, 0);
                grant(player, "soul_absorption_jump_boost", MobEffects.f_19603_, 0);
            }
            case LLAMA -> grant(player, "soul_absorption_regeneration", MobEffects.f_19605_, 0);
            case ZOGLIN -> grant(player, "soul_absorption_strength", MobEffects.f_19600_, 0);
            case ZOMBIFIED_PIGLIN -> {
                // No persistent status effect — any hit on the host makes
                // nearby undead mobs turn on the attacker. Wired in onLivingHurt.
            }
            case DOLPHIN -> grant(player, "soul_absorption_dolphins_grace", MobEffects.f_19593_, 0);
            case IRON_GOLEM -> grant(player, "soul_absorption_resistance", MobEffects.f_19606_, 2);
            case POLAR_BEAR -> grant(player, "soul_absorption_strength", MobEffects.f_19600_, 1);
            case STRAY -> {
                // Slowness is applied to the host's victims, not the host —
                // wired in onLivingHurt below.
            }
            case GUARDIAN -> {
                grant(player, "soul_absorption_water_breathing", MobEffects.f_19608_, 0);
                grant(player, "soul_absorption_regeneration", MobEffects.f_19605_, 0);
            }
            case SLIME -> {
                grant(player, "soul_absorption_jump_boost", MobEffects.f_19603_, 1);
                grant(player, "soul_absorption_slowness", MobEffects.f_19597_, 0);
            }
            case MAGMA_CUBE -> {
                grant(player, "soul_absorption_jump_boost", MobEffects.f_19603_, 1);
                grant(player, "soul_absorption_slowness", MobEffects.f_19597_, 0);
                grant(player, "soul_absorption_fire_resistance", MobEffects.f_19607_, 0);
            }
            // The four illager keys share one case and one source key, so any of them grants and
            // revokes the same entry.
            case PILLAGER, VINDICATOR, EVOKER, ILLUSIONER -> grant(player, "soul_absorption_bad_omen", MobEffects.f_19594_, 0);
            case VEX -> grant(player, "soul_absorption_bad_omen", MobEffects.f_19594_, 0);
            case ELDER_GUARDIAN -> {
                grant(player, "soul_absorption_water_breathing", MobEffects.f_19608_, 0);
                grant(player, "soul_absorption_regeneration", MobEffects.f_19605_, 0);
                // Mining-Fatigue-on-attackers: applied per-hit in onLivingHurt below.
            }
            case RAVAGER -> grant(player, "soul_absorption_resistance", MobEffects.f_19606_, 2);
            case PIGLIN_BRUTE -> grant(player, "soul_absorption_strength", MobEffects.f_19600_, 1);
            case WARDEN -> {
                // Amplifier 4 is level V and amplifier 1 is level II. These are the highest
                // amplifiers in this table.
                grant(player, "soul_absorption_strength", MobEffects.f_19600_, 4);   // Strength V
                grant(player, "soul_absorption_speed", MobEffects.f_19596_, 1);    // Speed II
            }
            // Ghast changes only the flight abilities, with no status effect; revokeSlowFlight
            // undoes it.
            case GHAST -> grantSlowFlight(player, SLOW_FLIGHT_SPEED);
            case DROWNED -> grant(player, "soul_absorption_water_breathing", MobEffects.f_19608_, 0);
            // Piglin: no grant here. Regeneration while holding gold is
            // applied per tick via tickHeldSoul.
            case PARROT -> grantSlowFlight(player, PARROT_FLYING_SPEED);
            case BLAZE  -> {
                grant(player, "soul_absorption_fire_resistance", MobEffects.f_19607_, 0);
                grantSlowFlight(player, SLOW_FLIGHT_SPEED);
            }
            case GOLDSWANDS_DISTURBED_EARTH_FAE -> {
                grant(player, "soul_absorption_strength", MobEffects.f_19600_, 1);
                grant(player, "soul_absorption_resistance", MobEffects.f_19606_, 1);
            }
            case GOLDSWANDS_ELDRITCH_WATER_GUARDIAN -> {
                grant(player, "soul_absorption_water_breathing", MobEffects.f_19608_, 0);
                grant(player, "soul_absorption_regeneration", MobEffects.f_19605_, 1);
            }
            case GOLDSWANDS_WILDFIRE -> {
                grant(player, "soul_absorption_fire_resistance", MobEffects.f_19607_, 0);
                grantSlowFlight(player, SLOW_FLIGHT_SPEED);
                // Wildfire combines three grants: fire resistance, slow flight and Resistance at
                // amplifier 1. All three are undone together in the GOLDSWANDS_WILDFIRE revoke
                // case.
                grant(player, "soul_absorption_resistance", MobEffects.f_19606_, 1); // Resistance II
            }
            case GOLDSWANDS_STONEBIRD -> grant(player, "soul_absorption_resistance", MobEffects.f_19606_, 1); // Resistance II
            case GOLDSWANDS_ANCIENT_ELECTRIC_FAE -> {
                // AoE shock around the host — applied periodically in
                // tickHeldSoul. No status effect mapped.
            }
            case GOLDSWANDS_ACID_SLIME, COW, GOLDSWANDS_MAGE -> {
                // No direct status effect — handled by the event listeners
                // and tickHeldSoul below.
            }
            // Keys not listed grant nothing when the soul is taken. These include player, fox,
            // piglin, shulker, sheep and creeper, whose behaviour runs only in tickHeldSoul or the
            // event handlers.
            default -> { } // no persistent effect
        }
    }

    /**
     * Grant the effect under our absorb source key.
     * Duration -1 = infinite while held; ambient and without particles.
     * amplifier = Minecraft's 0-based level (level N+1).
     */
    private static void grant(Player player, String sourceKey, MobEffect effect, int amplifier) {
        // Duration -1 with ambient true and visible false. The instance has no countdown and shows
        // no particles, and it stays until revoke is called with the same source key.
        ModEffectStacking.grant(player, sourceKey,
                new MobEffectInstance(effect, -1, amplifier, true, false));
    }

    /**
     * Let the player fly at a custom (slow) flying speed.
     */
    private static void grantSlowFlight(Player player, float speed) {
        Abilities abilities = player.m_150110_();
        // Flight is enabled and the speed set before m_6885_ is called. revokeSlowFlight uses the
        // same three-step order.
        abilities.f_35936_ = true;
        abilities.m_35943_(speed);
        player.m_6885_();
    }

    /**
     * Revert slow flight. Spectator + creative keep `mayFly` (their gamemode
     * rules require it); survival and adventure lose it and stop flying.
     * Also restores the vanilla default flying speed.
     */
    private static void revokeSlowFlight(Player player) {
        Abilities abilities = player.m_150110_();
        boolean gamemodeFlies = player.m_7500_() || player.m_5833_();
        abilities.f_35936_ = gamemodeFlies;
        // Only gamemodes without flight are pushed out of the air. Creative or spectator players
        // keep flying but at the restored speed.
        if (!gamemodeFlies) abilities.f_35935_ = false;
        // The speed is reset to 0.05 in every gamemode, which overwrites any custom flying speed a
        // creative player had.
        abilities.m_35943_(VANILLA_FLYING_SPEED);
        player.m_6885_();
    }

    private static void revoke(Player player, String sourceKey, MobEffect effect) {
        ModEffectStacking.revoke(player, sourceKey, effect);
    }

    private static void removeAbsorbedEffect(Player player, String entityTypeKey) {
        // Mirrors applyAbsorbedEffect. It also removes keys that only tickHeldSoul grants: drowned
        // strength, piglin regeneration, fox invisibility and shulker resistance. Releasing those
        // souls therefore ends the effect at once instead of waiting for the short timed instance
        // to run out.
        switch (entityTypeKey) {
            case BAT -> revoke(player, "soul_absorption_night_vision", MobEffects.f_19611_);
            case CHICKEN -> revoke(player, "soul_absorption_slow_falling", MobEffects.f_19591_);
            case COD, SALMON -> revoke(player, "soul_absorption_water_breathing", MobEffects.f_19608_);
            case GLOW_SQUID -> revoke(player, "soul_absorption_glowing", MobEffects.f_19619_);
            case HORSE -> {
                revoke(player, "soul_absorption_jump_boost", MobEffects.f_19603_);
                revoke(player, "soul_absorption_speed", MobEffects.f_19596_);
            }
            case MOOSHROOM -> revoke(player, "soul_absorption_saturation", MobEffects.f_19618_);
            case MULE, DONKEY -> {
                revoke(player, "soul_absorption_resistance", MobEffects.f_19606_);
                revoke(player, "soul_absorption_speed", MobEffects.f_19596_);
            }
            case OCELOT -> revoke(player, "soul_absorption_speed", MobEffects.f_19596_);
            case AXOLOTL -> revoke(player, "soul_absorption_water_breathing", MobEffects.f_19608_);
            case PIG -> revoke(player, "soul_absorption_regeneration", MobEffects.f_19605_);
            case RABBIT -> revoke(player, "soul_absorption_jump_boost", MobEffects.f_19603_);
            case SQUID -> revoke(player, "soul_absorption_water_breathing", MobEffects.f_19608_);
            case STRIDER -> revoke(player, "soul_absorption_fire_resistance", MobEffects.f_19607_);
            case TROPICAL_FISH -> revoke(player, "soul_absorption_water_breathing", MobEffects.f_19608_);
            case TURTLE -> {
                revoke(player, "soul_absorption_resistance", MobEffects.f_19606_);
                revoke(player, "soul_absorption_water_breathing", MobEffects.f_19608_);
            }
            case VILLAGER -> revoke(player, "soul_absorption_hero_of_the_village", MobEffects.f_19595_);
            case CAMEL -> revoke(player, "soul_absorption_jump_boost", MobEffects.f_19603_);
            case TADPOLE -> revoke(player, "soul_absorption_water_breathing", MobEffects.f_19608_);
            case FROG -> {
                revoke(player, "soul_absorption_water_breathing", MobEffects.f_19608_);
                revoke(player, "soul_absorption_jump_boost", MobEffects.f_19603_);
            }
            case LLAMA -> revoke(player, "soul_absorption_regeneration", MobEffects.f_19605_);
            case ZOGLIN -> revoke(player, "soul_absorption_strength", MobEffects.f_19600_);
            case ZOMBIFIED_PIGLIN -> {
                // No persistent effect to revoke; the per-hit help-call is a
                // one-shot at hit-time.
            }
            case DOLPHIN -> revoke(player, "soul_absorption_dolphins_grace", MobEffects.f_19593_);
            case IRON_GOLEM -> revoke(player, "soul_absorption_resistance", MobEffects.f_19606_);
            case POLAR_BEAR -> revoke(player, "soul_absorption_strength", MobEffects.f_19600_);
            case STRAY -> {
                // No persistent effect — slowness lives on the host's victims.
            }
            case GUARDIAN -> {
                revoke(player, "soul_absorption_water_breathing", MobEffects.f_19608_);
                revoke(player, "soul_absorption_regeneration", MobEffects.f_19605_);
            }
            case SLIME -> {
                revoke(player, "soul_absorption_jump_boost", MobEffects.f_19603_);
                revoke(player, "soul_absorption_slowness", MobEffects.f_19597_);
            }
            case MAGMA_CUBE -> {
                revoke(player, "soul_absorption_jump_boost", MobEffects.f_19603_);
                revoke(player, "soul_absorption_slowness", MobEffects.f_19597_);
                revoke(player, "soul_absorption_fire_resistance", MobEffects.f_19607_);
            }
            case PILLAGER, VINDICATOR, EVOKER, ILLUSIONER -> revoke(player, "soul_absorption_bad_omen", MobEffects.f_19594_);
            case VEX -> revoke(player, "soul_absorption_bad_omen", MobEffects.f_19594_);
            case ELDER_GUARDIAN -> {
                revoke(player, "soul_absorption_water_breathing", MobEffects.f_19608_);
                revoke(player, "soul_absorption_regeneration", MobEffects.f_19605_);
            }
            case RAVAGER -> revoke(player, "soul_absorption_resistance", MobEffects.f_19606_);
            case PIGLIN_BRUTE -> revoke(player, "soul_absorption_strength", MobEffects.f_19600_);
            case WARDEN -> {
                revoke(player, "soul_absorption_strength", MobEffects.f_19600_);
                revoke(player, "soul_absorption_speed", MobEffects.f_19596_);
            }
            case GHAST -> revokeSlowFlight(player);
            case DROWNED -> {
                revoke(player, "soul_absorption_water_breathing", MobEffects.f_19608_);
                // The drowned strength key is granted only by tickHeldSoul while the in-water
                // check holds; it is revoked here along with water breathing.
                revoke(player, "soul_absorption_drowned_strength", MobEffects.f_19600_);
            }
            case PIGLIN -> revoke(player, "soul_absorption_piglin_regeneration", MobEffects.f_19605_);
            case PARROT -> revokeSlowFlight(player);
            case BLAZE -> {
                revoke(player, "soul_absorption_fire_resistance", MobEffects.f_19607_);
                revokeSlowFlight(player);
            }
            case GOLDSWANDS_DISTURBED_EARTH_FAE -> {
                revoke(player, "soul_absorption_strength", MobEffects.f_19600_);
                revoke(player, "soul_absorption_resistance", MobEffects.f_19606_);
            }
            case GOLDSWANDS_ELDRITCH_WATER_GUARDIAN -> {
                revoke(player, "soul_absorption_water_breathing", MobEffects.f_19608_);
                revoke(player, "soul_absorption_regeneration", MobEffects.f_19605_);
            }
            case GOLDSWANDS_WILDFIRE -> {
                revoke(player, "soul_absorption_fire_resistance", MobEffects.f_19607_);
                revokeSlowFlight(player);
                revoke(player, "soul_absorption_resistance", MobEffects.f_19606_);
            }
            case GOLDSWANDS_STONEBIRD -> revoke(player, "soul_absorption_resistance", MobEffects.f_19606_);
            // These keys have no status effect. Their hit and tick behaviour still ends on
            // release, because every handler calls holds() again on each event.
            case GOLDSWANDS_ANCIENT_ELECTRIC_FAE,
                 GOLDSWANDS_ACID_SLIME,
                 GOLDSWANDS_MAGE,
                 COW       -> { /* no effect to revoke */ }
            case FOX -> {
                // Cancel the fox-specific invisibility cycle.
                revoke(player, "soul_absorption_fox_invisibility", MobEffects.f_19609_);
            }
            case SHULKER -> {
                revoke(player, "soul_absorption_shulker_resistance", MobEffects.f_19606_);
            }
            // Each copied effect is revoked under a key rebuilt from its registry id, for example
            // soul_absorption_player_copied_minecraft:speed. The stored list is then deleted, so a
            // later release finds nothing to strip.
            case PLAYER -> {
                // Strip every absorbed-player effect, then forget the list.
                for (MobEffect e : readAbsorbedPlayerEffects(player)) {
                    ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(e);
                    revoke(player, "soul_absorption_player_copied_" + id, e);
                }
                CompoundTag p = getPersisted(player);
                p.m_128473_(ABSORBED_PLAYER_EFFECTS_TAG);
                savePersisted(player, p);
                // SoulBorrowedBuffs.release runs after the copied-effect list has been cleared and
                // saved.
                SoulBorrowedBuffs.release(player);
            }
            default -> { }
        }
    }

    // ── Hit reactions ────────────────────────────────────
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // The blocks below are independent, and several can fire on one hit. For example, a host
        // holding wolf in one slot and pufferfish in the other both poisons an attacker and sets
        // nearby wolves on it.
        LivingEntity victim = event.getEntity();
        Entity attackerEntity = event.getSource().m_7639_();
        // Pufferfish: whoever hurts the host is poisoned.
        if (victim instanceof Player host && holds(host, PUFFERFISH)
                && attackerEntity instanceof LivingEntity attacker && attacker != host) {
            // Poison for 100 ticks (5 seconds) at amplifier 0. The attacker != host test keeps a
            // host from poisoning itself when its own entity is the damage source.
            ModEffectStacking.grant(attacker, "soul_absorption_pufferfish_poison",
                    new MobEffectInstance(MobEffects.f_19614_, 100, 0));
        }
        // Bee / cave spider: the host's hits poison.
        if (attackerEntity instanceof Player host
                && (holds(host, BEE) || holds(host, CAVE_SPIDER)) && victim != host) {
            // Bee and cave spider share the source key soul_absorption_bee_poison. The victim !=
            // host test skips self-inflicted damage.
            ModEffectStacking.grant(victim, "soul_absorption_bee_poison",
                    new MobEffectInstance(MobEffects.f_19614_, 100, 0));
        }
        // Elder guardian / eldritch water guardian: attackers get mining fatigue III for 10 seconds.
        if (victim instanceof Player host
                && (holds(host, ELDER_GUARDIAN) || holds(host, GOLDSWANDS_ELDRITCH_WATER_GUARDIAN))
                && attackerEntity instanceof LivingEntity attacker && attacker != host) {
            // 200 ticks at amplifier 2, which is 10 seconds of level III. Holding either guardian
            // variant is enough.
            ModEffectStacking.grant(attacker, "soul_absorption_elder_guardian_mining_fatigue",
                    new MobEffectInstance(MobEffects.f_19599_, 200, 2));
        }
        // Acid slime: acid burns both on attackers and on the host's victims.
        if (victim instanceof Player host && holds(host, GOLDSWANDS_ACID_SLIME)
                && attackerEntity instanceof LivingEntity attacker && attacker != host) {
            // Both acid blocks use the same source key, one for whoever hurts the host and one for
            // whoever the host hurts. When the target also holds acid slime, onMobEffectApplicable
            // turns the acid into regeneration.
            ModEffectStacking.grant(attacker, "soul_absorption_acid_slime_acid",
                    new MobEffectInstance(ModEffects.ACID_BURNS.get(), 100, 0));
        }
        if (attackerEntity instanceof Player host && holds(host, GOLDSWANDS_ACID_SLIME) && victim != host) {
            ModEffectStacking.grant(victim, "soul_absorption_acid_slime_acid",
                    new MobEffectInstance(ModEffects.ACID_BURNS.get(), 100, 0));
        }
        // Husk: the host's hits cause hunger.
        if (attackerEntity instanceof Player host && holds(host, HUSK) && victim != host) {
            // Husk hits apply the effect for 140 ticks (7 seconds). A victim holding a zombie soul
            // has it denied in onMobEffectApplicable.
            ModEffectStacking.grant(victim, "soul_absorption_husk_hunger",
                    new MobEffectInstance(MobEffects.f_19612_, 140, 0));
        }
        // Stray: the host's hits slow.
        if (attackerEntity instanceof Player host && holds(host, STRAY) && victim != host) {
            // Stray slowness lasts 600 ticks (30 seconds) at amplifier 0.
            ModEffectStacking.grant(victim, "soul_absorption_stray_slowness",
                    new MobEffectInstance(MobEffects.f_19597_, 600, 0));
        }
        // Wither skeleton: the host's hits wither.
        if (attackerEntity instanceof Player host && holds(host, WITHER_SKELETON) && victim != host) {
            ModEffectStacking.grant(victim, "soul_absorption_wither_skeleton_wither",
                    new MobEffectInstance(MobEffects.f_19615_, 200, 0));
        }
        // Wolf: untamed wolves nearby attack whoever hurts the host...
        if (victim instanceof Player host && holds(host, WOLF)
                && attackerEntity instanceof LivingEntity attacker
                && host.m_9236_() instanceof ServerLevel level) {
            // Only wolves passing the predicate (the untamed check) inside the box are retargeted.
            // The ServerLevel pattern keeps this on the server.
            for (Wolf wolf : level.m_6443_(Wolf.class, host.m_20191_().m_82400_(WOLF_HELP_RADIUS),
                    w -> !w.m_21824_())) {
                wolf.m_6710_(attacker);
            }
        }
        // ...and whatever the host hits.
        if (attackerEntity instanceof Player host && holds(host, WOLF)
                && host.m_9236_() instanceof ServerLevel level) {
            // Excluding the victim keeps a wolf that the host just hit from being told to target
            // itself.
            for (Wolf wolf : level.m_6443_(Wolf.class, host.m_20191_().m_82400_(WOLF_HELP_RADIUS),
                    w -> !w.m_21824_() && w != victim)) {
                wolf.m_6710_(victim);
            }
        }
        // Goat: the host's hits knock the victim back along the host's facing.
        if (attackerEntity instanceof Player host && holds(host, GOAT) && victim != host) {
            // 0.017453292 converts degrees to radians. At yaw 0 the arguments are sin 0 = 0 and
            // -cos 0 = -1, so the direction passed is (0, -1). Strength 2.0 does not depend on the
            // hit's damage.
            float yRotRad = host.m_146908_() * 0.017453292F;
            victim.m_147240_(2.0, Mth.m_14031_(yRotRad), -Mth.m_14089_(yRotRad));
        }
        // Zombified piglin: nearby undead mobs turn on the host's attacker.
        if (victim instanceof Player host && holds(host, ZOMBIFIED_PIGLIN)
                && attackerEntity instanceof LivingEntity attacker
                && host.m_9236_() instanceof ServerLevel level) {
            AABB area = host.m_20191_().m_82400_(ZOMBIFIED_PIGLIN_HELP_RADIUS);
            // Mobs of the matched MobType inside the 16-block box are retargeted. The attacker is
            // excluded so an undead attacker is not told to target itself.
            for (Mob mob : level.m_6443_(Mob.class, area, m -> m.m_6336_() == MobType.f_21641_ && m != attacker)) {
                mob.m_6710_(attacker);
            }
        }
        // Wither: being hurt summons three allied skeletons, at most once per cooldown.
        if (victim instanceof Player host && holds(host, WITHER)
                && host.m_9236_() instanceof ServerLevel level) {
            // Game time minus the stored last trigger: a hit 1199 ticks after the previous summon
            // does nothing, while one 1200 or more ticks after it summons again.
            long now = level.m_46467_();
            CompoundTag p = getPersisted(host);
            long last = p.m_128454_(WITHER_SPAWN_LAST_TAG);
            if (now - last >= WITHER_SPAWN_COOLDOWN_TICKS) {
                // The new time is saved before anything spawns, so the cooldown starts even if
                // some skeletons fail to be created.
                p.m_128356_(WITHER_SPAWN_LAST_TAG, now);
                savePersisted(host, p);
                for (int i = 0; i < 3; i++) {
                    Mob skeleton = EntityType.f_20497_.m_20615_(level);
                    // A failed create skips only that slot, so fewer than three skeletons can
                    // appear.
                    if (skeleton == null) continue;
                    // Random offsets in the range [-2, 2) blocks on X and Z, with a random yaw
                    // from 0 to 360. The host's Y is reused unchanged.
                    double offsetX = (level.f_46441_.m_188500_() - 0.5) * 4.0;
                    double offsetZ = (level.f_46441_.m_188500_() - 0.5) * 4.0;
                    skeleton.m_7678_(host.m_20185_() + offsetX, host.m_20186_(),
                            host.m_20189_() + offsetZ, level.f_46441_.m_188501_() * 360.0F, 0.0F);
                    DifficultyInstance difficulty = level.m_6436_(skeleton.m_20183_());
                    // Forge's finalize-spawn hook runs as MOB_SUMMONED before the entity is added
                    // to the level. UndeadAllyUtil.convert binds the skeleton to the host only
                    // after it is in the level.
                    ForgeEventFactory.onFinalizeSpawn(skeleton, level, difficulty, MobSpawnType.MOB_SUMMONED,
                            null, null);
                    level.m_7967_(skeleton);
                    UndeadAllyUtil.convert(skeleton, host);
                }
            }
        }
    }

    // ── Witch — doubled potion effects ────────────
    /** Reentrancy guard: prevents the doubled-potion event from re-doubling. */
    private static boolean witchDoublingInProgress = false;
    private static final int SHORT_CONDITIONAL_REFRESH_TICKS = 30;
    private static final int PIGLIN_REGEN_DURATION_TICKS = 60;
    private static final double ANCIENT_ELECTRIC_FAE_SHOCK_RADIUS = 1.5;
    private static final float ANCIENT_ELECTRIC_FAE_SHOCK_DAMAGE = 1.0F;

    /**
     * Witch — any effect added to the host is re-added with a stronger
     * amplifier and doubled duration. Reentrancy-guarded so our own re-add
     * doesn't re-trigger.
     */
    @SubscribeEvent
    public static void onMobEffectAdded(MobEffectEvent.Added event) {
        // One static flag serves all players. It is true only while the re-add below runs, so any
        // Added event raised inside that window returns here immediately.
        if (witchDoublingInProgress) return;
        if (!(event.getEntity() instanceof Player player)) return;
        if (!holds(player, WITCH)) return;

        MobEffectInstance newEffect = event.getEffectInstance();
        // Level doubled (capped at amplifier 9), duration doubled.
        int newAmp = Math.min(newEffect.m_19564_() * 2 + 1, 9);
        // -1 stays -1, so infinite effects remain infinite. A 600-tick potion becomes 1200 ticks.
        int newDur = newEffect.m_19557_() == -1 ? -1 : newEffect.m_19557_() * 2;

        witchDoublingInProgress = true;
        try {
            // The effect type comes from the incoming instance with the new duration and
            // amplifier. Its three remaining flags are copied as they are.
            MobEffectInstance doubled = new MobEffectInstance(
                    newEffect.m_19544_(), newDur, newAmp,
                    newEffect.m_19571_(),
                    newEffect.m_19572_(),
                    newEffect.m_19575_());
            // If the effect is already present, the doubled copy is added through m_7292_, which
            // raises a nested Added event that the guard swallows. Otherwise the incoming instance
            // itself is rewritten through m_19558_.
            if (player.m_21023_(newEffect.m_19544_())) {
                player.m_7292_(doubled);
            } else {
                // Not stored yet: the incoming instance is the one that will be kept.
                newEffect.m_19558_(doubled);
            }
        } finally {
            witchDoublingInProgress = false;
        }
    }

    // ── Cat — no fall damage ────────────
    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (holds(player, CAT)) {
            // Cancelling the whole fall event removes the landing outcome for any height, not just
            // part of the damage.
            event.setCanceled(true);
        }
    }

    // ── Panda — eat the held item on right-click ────────
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        // Only the item f_41911_ is eaten; every other item goes through normal right-click use.
        if (!holds(player, PANDA)) return;
        ItemStack stack = event.getItemStack();
        if (!stack.m_150930_(Items.f_41911_)) return;
        // One item is consumed unless the abilities flag f_35937_ is set.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        // Feeds the player with the values 1 and 0.6 and plays the sound at the player's position
        // for everyone nearby.
        player.m_36324_().m_38707_(1, 0.6F);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11912_, SoundSource.PLAYERS, 1.0F, 1.0F);
        // Cancelling with SUCCESS stops the item's own use logic and reports the click as handled.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * The vanilla wither, elder guardian and ender dragon plus any IGoldsWandsBoss count as
     * bosses. The allay check lets these keep targeting the host.
     */
    private static boolean isBoss(Entity entity) {
        return entity instanceof WitherBoss || entity instanceof ElderGuardian || entity instanceof EnderDragon
                || entity instanceof IGoldsWandsBoss;
    }

    // ── Allay — non-boss mobs won't target the host ────────
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        // Only a switch to a host holding allay is cancelled, and only when the mob is not a boss.
        // Targets other than players are never affected.
        if (event.getNewTarget() instanceof Player player
                && holds(player, ALLAY) && !isBoss(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    // ── Skeleton — always has an arrow to shoot ────────
    @SubscribeEvent
    public static void onGetProjectile(LivingGetProjectileEvent event) {
        // Returns early on the client, so the projectile substitution happens only on the server.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (event.getEntity() instanceof Player player && holds(player, SKELETON)) {
            // A new single-arrow stack is created each time the shooter asks for ammunition.
            event.setProjectileItemStack(new ItemStack(Items.f_42412_));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // END phase only, so soul work runs once per tick after the player's own update.
        // Client-side copies return on the next check.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        String absorbed = getAbsorbed(player);
        // The absorbed and inherited keys are ticked separately. If both slots hold the same key,
        // its tick work runs twice per tick; a creeper fuse, for example, would advance two steps.
        if (absorbed != null) tickHeldSoul(player, absorbed);
        String inherited = getInheritedSoul(player);
        if (inherited != null) tickHeldSoul(player, inherited);
    }

    /** Per-tick behaviour of a held soul (absorbed or inherited). */
    private static void tickHeldSoul(Player player, String extKey) {
        switch (extKey) {
            case FOX -> {
                // Each crouched tick refreshes a 30-tick invisibility instance. Standing revokes
                // it at once instead of letting the 30 ticks run out.
                if (player.m_6047_()) {
                    ModEffectStacking.grant(player, "soul_absorption_fox_invisibility",
                            new MobEffectInstance(MobEffects.f_19609_, 30, 0, true, false));
                } else {
                    ModEffectStacking.revoke(player, "soul_absorption_fox_invisibility", MobEffects.f_19609_);
                }
            }
            case SHEEP -> {
                // The sheep, enderman, creeper, shulker, trader and electric fae branches need a
                // ServerPlayer; other player objects skip them.
                if (player instanceof ServerPlayer sp) trySheepSleep(sp);
            }
            case ENDERMAN -> {
                if (player instanceof ServerPlayer sp) tickEndermanCrouchTeleport(sp);
            }
            case PIGLIN -> {
                // Holding gold keeps a short Regeneration I window refreshed.
                boolean goldInHand = player.m_21205_().m_204117_(ItemTags.f_13151_)
                        || player.m_21206_().m_204117_(ItemTags.f_13151_);
                if (goldInHand) {
                    MobEffectInstance existing = player.m_21124_(MobEffects.f_19605_);
                    // A grant happens only when no regeneration is present or 5 or fewer ticks
                    // remain. Any regeneration instance counts, whatever its source. With 60-tick
                    // grants, holding gold re-grants about every 55 ticks.
                    if (existing == null || existing.m_19557_() <= 5) {
                        // Apply a small refresh window; if the player drops gold,
                        // the effect runs out within ~3s instead of sticking.
                        ModEffectStacking.grant(player, "soul_absorption_piglin_regeneration",
                                new MobEffectInstance(MobEffects.f_19605_,
                                        PIGLIN_REGEN_DURATION_TICKS, 0, true, false));
                    }
                }
            }
            case HOGLIN -> {
                tickHoglinPortalRepulsion(player);
            }
            case CREEPER -> {
                if (player instanceof ServerPlayer sp) {
                    tickCreeperCrouchExplode(sp);
                }
            }
            case SHULKER -> {
                if (player instanceof ServerPlayer sp) tickShulker(sp);
            }
            case PHANTOM -> tickPhantomSunburn(player);
            case DROWNED -> {
                // Strength is refreshed in 30-tick pieces while the in-water check holds, so it
                // lapses at most 30 ticks after that stops. removeAbsorbedEffect revokes it
                // immediately on release.
                if (player.m_20069_()) {
                    ModEffectStacking.grant(player, "soul_absorption_drowned_strength",
                            new MobEffectInstance(MobEffects.f_19600_, 30, 0, true, false));
                }
            }
            case ENDER_DRAGON -> {
                // Gliding never accumulates fall damage.
                if (DRAGON_GLIDING.contains(player.m_20148_())) {
                    // Fall distance is reset every tick while the UUID is in DRAGON_GLIDING, a set
                    // maintained only through setDragonGliding and clear.
                    player.m_183634_();
                }
            }
            case WANDERING_TRADER, GOLDSWANDS_MAGE -> {
                // Wandering trader and mage share one random-effect cycle.
                if (player instanceof ServerPlayer sp) tickWanderingTraderEffectCycle(sp);
            }
            case GOLDSWANDS_ANCIENT_ELECTRIC_FAE -> {
                if (player instanceof ServerPlayer sp) tickAncientElectricFaeShock(sp);
            }
            default -> { /* no per-tick work */ }
        }
    }

    /** Rolls a new random pool effect only once no effect from the pool is active. */
    private static void tickWanderingTraderEffectCycle(ServerPlayer player) {
        // Any active pool effect, whether rolled here or drunk from a potion, delays the next roll
        // until it ends.
        for (MobEffect e : SoulTomeItem.RANDOM_POSITIVE_OR_NEUTRAL_EFFECT_POOL) {
            if (player.m_21023_(e)) return;  // still active — skip this tick
        }
        // Picks a random index below the pool's length using the level's random source.
        MobEffect effect = SoulTomeItem.RANDOM_POSITIVE_OR_NEUTRAL_EFFECT_POOL
                [player.m_284548_().m_213780_().m_188503_(SoulTomeItem.RANDOM_POSITIVE_OR_NEUTRAL_EFFECT_POOL.length)];
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect);
        // 3600 ticks (3 minutes) at amplifier 0. The source key embeds the effect id, so each pool
        // effect has its own key. When it expires, the next tick with no pool effect active rolls
        // again, so effects follow one after another.
        ModEffectStacking.grant(player, "soul_absorption_wandering_trader_" + id,
                new MobEffectInstance(effect, 3600, 0));
    }

    /**
     * Ancient electric fae — periodic AoE shock damage around the host.
     * Radius widens to 3 blocks when the host is wet. Cadence is every
     * 10 ticks (0.5s).
     */
    private static void tickAncientElectricFaeShock(ServerPlayer player) {
        // A pulse on every tick count divisible by 10. At 1.0 damage per pulse, a target that
        // stays in range takes 2 damage per second at 20 ticks per second.
        if (player.f_19797_ % 10 != 0) return;
        ServerLevel sl = player.m_284548_();
        // The radius is 3.0 when m_20070_ is true, otherwise 1.5. The search box is built around
        // the host's bounding box, so reach is counted from its edges rather than its centre.
        double radius = player.m_20070_() ? 3.0 : ANCIENT_ELECTRIC_FAE_SHOCK_RADIUS;
        List<LivingEntity> nearby = sl.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(radius));
        // One damage source object is built per pulse and reused for every target in it.
        DamageSource dmg = sl.m_269111_().m_269075_(player);
        for (LivingEntity target : nearby) {
            // The host's own entity is inside its own box, so it is skipped explicitly.
            if (target == player) continue;
            target.m_6469_(dmg, ANCIENT_ELECTRIC_FAE_SHOCK_DAMAGE);
        }
        // Light sparkle burst so the pulse has a visual cue.
        for (int i = 0; i < 6; i++) {
            double ang = player.m_217043_().m_188500_() * Math.PI * 2;
            // Taking the square root of a uniform random value spreads the six particles evenly
            // over the disc's area rather than bunching them near the centre.
            double r   = radius * Math.sqrt(player.m_217043_().m_188500_());
            sl.m_8767_(ParticleTypes.f_123797_,
                    player.m_20185_() + r * Math.cos(ang),
                    player.m_20186_() + 0.1,
                    player.m_20189_() + r * Math.sin(ang),
                    1, 0, 0, 0, 0);
        }
    }

    // ── Shulker — freeze on crouch, resistance while held crouching ─────
    private static final Map<UUID, Vec3> SHULKER_FREEZE_ANCHOR = new HashMap<>();

    private static void tickShulker(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (player.m_6047_()) {
            // Freeze — pin position, kill motion.
            Vec3 anchor = SHULKER_FREEZE_ANCHOR.get(id);
            // The first crouched tick records the current position. Later ticks teleport back only
            // when the position differs, which undoes any movement or knockback each tick.
            if (anchor == null) {
                SHULKER_FREEZE_ANCHOR.put(id, player.m_20182_());
            } else if (!player.m_20182_().equals(anchor)) {
                player.m_8999_(player.m_284548_(),
                        anchor.f_82479_, anchor.f_82480_, anchor.f_82481_,
                        player.m_146908_(), player.m_146909_());
            }
            // Motion is zeroed on every crouched tick and f_19864_ is set after the velocity
            // change, as the hoglin push also does.
            player.m_20256_(Vec3.f_82478_);
            player.f_19864_ = true;
            // A 30-tick Resistance at amplifier 5 (level VI), refreshed every crouched tick.
            // Standing revokes it immediately rather than letting it run out.
            ModEffectStacking.grant(player, "soul_absorption_shulker_resistance",
                    new MobEffectInstance(MobEffects.f_19606_, 30, 5, true, false));  // Resistance 6 = immune-ish
        } else {
            SHULKER_FREEZE_ANCHOR.remove(id);
            ModEffectStacking.revoke(player, "soul_absorption_shulker_resistance", MobEffects.f_19606_);
        }
    }

    // ── Phantom — sun burn only ─────────────────────────────
    private static void tickPhantomSunburn(Player player) {
        Level level = player.m_9236_();
        // Runs only in daytime and only on the server.
        if (!level.m_46461_() || level.m_5776_()) return;
        if (player.m_20071_() || player.f_146808_) return;
        float light = player.m_213856_();
        BlockPos pos = BlockPos.m_274561_(player.m_20185_(), player.m_20188_(), player.m_20189_());
        // Needs light above 0.5 and a roll where random*30 < (light-0.4)*2. At light 1.0 that is
        // 1.2 in 30 (4%) per tick; at 0.6 it is 0.4 in 30 (about 1.3%). The eye-height position
        // must also pass m_45527_.
        if (light > 0.5F
                && player.m_217043_().m_188501_() * 30.0F < (light - 0.4F) * 2.0F
                && level.m_45527_(pos)) {
            // The fixed value 8 is passed to m_20254_ on every successful roll; there is no
            // separate damage step.
            player.m_20254_(8);
        }
    }

    private static void syncSpiderClimbEligibility(Player player, boolean eligible) {
        // Packets go only to that one ServerPlayer; any other player object sends nothing.
        if (player instanceof ServerPlayer sp) {
            ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new SyncSpiderClimbStatePacket(eligible));
        }
    }

    private static void syncStriderLavaWalkEligibility(Player player, boolean eligible) {
        if (player instanceof ServerPlayer sp) {
            ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new SyncStriderLavaWalkStatePacket(eligible));
        }
    }

    /** Re-evaluates dragon flight (ender dragon soul or Dragon Wings) and syncs it to the client. */
    public static void refreshDragonFlight(Player player) {
        // Public entry for callers that change DragonWingsState, so the client flag follows the
        // wings as well as the soul.
        syncDragonFlightEligibility(player, hasDragonFlight(player));
    }

    private static boolean hasDragonFlight(Player player) {
        // True if either slot holds the ender dragon key or the wings state is active.
        return holds(player, ENDER_DRAGON) || DragonWingsState.isActive(player);
    }

    private static void syncDragonFlightEligibility(Player player, boolean eligible) {
        if (player instanceof ServerPlayer sp) {
            ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new SyncDragonFlightStatePacket(eligible));
        }
    }

    /** UUIDs of players currently sustaining an ender-dragon flight. */
    private static final Set<UUID> DRAGON_GLIDING = new HashSet<>();

    private static final double HOGLIN_PORTAL_SCAN_RADIUS = 4.0;
    private static final double HOGLIN_PUSH_STRENGTH = 1.2;
    private static final int CREEPER_FUSE_TICKS = 60;

    public static void setDragonGliding(ServerPlayer player, boolean gliding) {
        // Without dragon flight the UUID is always removed, even on a request to start gliding, so
        // glide state cannot outlast both the soul and the wings.
        if (!hasDragonFlight(player)) {
            DRAGON_GLIDING.remove(player.m_20148_());
            return;
        }
        if (gliding) {
            DRAGON_GLIDING.add(player.m_20148_());
        } else {
            DRAGON_GLIDING.remove(player.m_20148_());
        }
    }

    /** Ender dragon flight: crashing into a wall hurts, with a big-fall sound above 4 damage. */
    public static void applyDragonFlightWallCrash(ServerPlayer player, float damage) {
        // Ignores players without dragon flight and damage of zero or less.
        if (!hasDragonFlight(player) || damage <= 0.0F) return;
        // Above 4.0 the big-fall sound plays, otherwise the small one: 3.5 gives the small sound,
        // 5.0 the big one. The amount passed in is applied unchanged.
        player.m_5496_(damage > 4.0F ? player.m_196493_().f_196627_() : player.m_196493_().f_196626_(), 1.0F, 1.0F);
        player.m_6469_(player.m_269291_().m_269515_(), damage);
    }

    private static void syncHeldState(Player player) {
        if (player instanceof ServerPlayer sp) {
            // The held flag reflects only the absorbed slot. Both cooldown ends go out as the
            // stored absolute game ticks, not as remaining durations.
            boolean held = hasAbsorbed(player);
            CompoundTag p = getPersisted(player);
            long respawnCooldownEnd = p.m_128454_(RESPAWN_COOLDOWN_END_TAG);
            long missCooldownEnd = p.m_128454_(MISS_COOLDOWN_END_TAG);
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new SyncSoulAbsorptionStatePacket(held, respawnCooldownEnd, missCooldownEnd));
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        // Login resends the three movement flags and the held state so the client matches the NBT
        // loaded with the player.
        syncMovementEligibilities(player);
        syncHeldState(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        Player player = event.getEntity();
        // Only server levels proceed; the level is also the source of the game time below.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag p = getPersisted(player);
        // Without the pending flag from clear nothing happens, so ordinary deaths start no
        // cooldown.
        if (!p.m_128471_(PENDING_RESPAWN_COOLDOWN_TAG)) return;
        p.m_128473_(PENDING_RESPAWN_COOLDOWN_TAG);
        // Respawning at game time 50000 stores an end of 56000. The flag is removed in the same
        // save, so a second respawn does not restart the timer.
        p.m_128356_(RESPAWN_COOLDOWN_END_TAG, level.m_46467_() + RESPAWN_COOLDOWN_TICKS);
        savePersisted(player, p);
        syncHeldState(player);
    }

    // ── Silverfish — near-instant breaking of stone-sounding blocks ──────
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        // Three conditions must hold: a silverfish soul, a block in the BlockTags.f_144282_ tag,
        // and one of the two listed sound types.
        if (!holds(player, SILVERFISH)) return;
        BlockState state = event.getState();
        if (!state.m_204336_(BlockTags.f_144282_)) return;
        SoundType sound = state.m_60827_();
        if (sound == SoundType.f_56742_ || sound == SoundType.f_154677_) {
            // 1.0E6 replaces whatever speed the event had, so qualifying blocks break almost at
            // once regardless of tool.
            event.setNewSpeed(1.0E6F);
        }
    }

    // ── Endermite — follow any landing ender pearl ──────
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // Only ender pearl impacts on the server are considered.
        if (!(event.getProjectile() instanceof ThrownEnderpearl pearl)) return;
        if (!(pearl.m_9236_() instanceof ServerLevel level)) return;
        // The destination is the impact point of the ray-trace result, not the pearl's current
        // entity position.
        Vec3 pos = event.getRayTraceResult().m_82450_();
        Entity owner = pearl.m_19749_();
        // Every player in the server's player list is scanned, so hosts in other dimensions are
        // moved into the pearl's level. The pearl's owner is skipped.
        for (ServerPlayer sp : level.m_7654_().m_6846_().m_11314_()) {
            if (sp == owner || !holds(sp, ENDERMITE)) continue;
            sp.m_8999_(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, sp.m_146908_(), sp.m_146909_());
        }
    }

    // ── Skeleton horse — arrows with doubled damage and speed ──────
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        // Only arrows owned by a host holding skeleton horse are boosted. The flag in the arrow's
        // persistent data stops a second doubling when the same arrow joins a level again.
        if (event.getEntity() instanceof AbstractArrow arrow && arrow.m_19749_() instanceof Player player
                && holds(player, SKELETON_HORSE)
                && !arrow.getPersistentData().m_128471_("GoldswandsSkeletonHorseBoosted")) {
            arrow.getPersistentData().m_128379_("GoldswandsSkeletonHorseBoosted", true);
            // Base damage is doubled (for example 2.0 becomes 4.0), and the motion vector is
            // scaled by 2 as well.
            arrow.m_36781_(arrow.m_36789_() * 2.0);
            arrow.m_20256_(arrow.m_20184_().m_82490_(2.0));
        }
    }

    // ── Hoglin — push player away from nether portals ─────────────

    private static void tickHoglinPortalRepulsion(Player player) {
        BlockPos pos = player.m_20183_();
        // R = ceil(4.0) = 4, so a 9×9×9 cube of 729 positions is scanned on every tick.
        int R = (int) Math.ceil(HOGLIN_PORTAL_SCAN_RADIUS);
        double maxDistSqr = HOGLIN_PORTAL_SCAN_RADIUS * HOGLIN_PORTAL_SCAN_RADIUS;
        BlockPos nearest = null;
        double bestSqr = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.m_121940_(
                pos.m_7918_(-R, -R, -R),
                pos.m_7918_( R,  R,  R))) {
            // Only the single block type named in the section header counts as a portal.
            if (player.m_9236_().m_8055_(p).m_60713_(Blocks.f_50142_)) {
                double d = p.m_123331_(pos);
                if (d < bestSqr) {
                    bestSqr = d;
                    // The best match is stored through m_7949_ rather than as the loop variable
                    // itself, so later iterations cannot change it if the iterator reuses one
                    // position object.
                    nearest = p.m_7949_();
                }
            }
        }
        // Cube corners reach a squared distance of 48, so the 16 limit (4 blocks) trims the cube
        // to a sphere. Nothing within range means no push.
        if (nearest == null || bestSqr > maxDistSqr) return;

        // Push away from portal center, pitched up slightly.
        double dx = player.m_20185_() - (nearest.m_123341_() + 0.5);
        // The offset is horizontal only and measured from the portal block's centre.
        double dz = player.m_20189_() - (nearest.m_123343_() + 0.5);
        double len = Math.sqrt(dx * dx + dz * dz);
        // A player exactly above the centre would divide by zero, so the push falls back to +X.
        if (len < 1.0E-4) { dx = 1.0; dz = 0.0; len = 1.0; }
        // Example: a player 2 blocks east of the centre has dx = 2, dz = 0 and len = 2, so (1.2,
        // 0.1, 0) is passed.
        player.m_5997_(
                dx / len * HOGLIN_PUSH_STRENGTH,
                0.1,
                dz / len * HOGLIN_PUSH_STRENGTH);
        player.f_19864_ = true;
    }

    // ── Creeper — crouch-explode ─────────────

    private static final Map<UUID, Integer> CREEPER_FUSE_PROGRESS = new HashMap<>();
    /**
     * Look-ray length used by endermanTeleport.
     */
    private static final double ENDERMAN_TELEPORT_RANGE = 32.0;

    private static void tickCreeperCrouchExplode(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (!player.m_6047_()) {
            CREEPER_FUSE_PROGRESS.remove(id);
            return;
        }
        // Trace: on the first crouched tick progress is 0, the hiss plays and 1 is stored. After
        // 60 consecutive crouched ticks it reaches 60 and the explosion fires. Standing at any
        // point clears the count, so the next crouch hisses again.
        int progress = CREEPER_FUSE_PROGRESS.getOrDefault(id, 0);
        if (progress == 0) {
            // First tick crouched — play the fuse hiss.
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11837_, SoundSource.HOSTILE, 1.0F, 0.5F);
        }
        progress += 1;
        if (progress >= CREEPER_FUSE_TICKS) {
            CREEPER_FUSE_PROGRESS.remove(id);
            ServerLevel level = player.m_284548_();
            float power = 3.0F;
            // Power 3.0 with MOB interaction, centred on the host's position with the host passed
            // as the source entity.
            level.m_254849_(player, player.m_20185_(), player.m_20186_(), player.m_20189_(), power,
                    Level.ExplosionInteraction.MOB);
            // Kill the host — they blew themselves up.
            player.m_6074_();
        } else {
            CREEPER_FUSE_PROGRESS.put(id, progress);
        }
    }

    // ── Enderman — crouch teleport ───────────────

    private static final Set<UUID> ENDERMAN_WAS_CROUCHING = new HashSet<>();

    /**
     * Edge-triggered: the teleport happens only on the tick crouching starts. Holding crouch does
     * not repeat it, and standing clears the memory so the next crouch fires again.
     */
    private static void tickEndermanCrouchTeleport(ServerPlayer player) {
        boolean currentlyCrouching = player.m_6047_();
        boolean wasCrouching = ENDERMAN_WAS_CROUCHING.contains(player.m_20148_());
        if (currentlyCrouching && !wasCrouching) {
            endermanTeleport(player);
        }
        if (currentlyCrouching) {
            ENDERMAN_WAS_CROUCHING.add(player.m_20148_());
        } else {
            ENDERMAN_WAS_CROUCHING.remove(player.m_20148_());
        }
    }

    /**
     * Instant-teleport up to {@link #ENDERMAN_TELEPORT_RANGE} blocks along the
     * player's look ray, stopping in front of the first block hit. Plays the
     * enderman teleport sound at the arrival point.
     */
    private static void endermanTeleport(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        // The ray runs from the eye position 32 blocks along the look vector.
        Vec3 target = eye.m_82549_(look.m_82490_(ENDERMAN_TELEPORT_RANGE));

        // Collider shapes are used and fluids are ignored, so water does not stop the ray.
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, target,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        double tx, ty, tz;
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            // Land on the block adjacent to the hit face.
            BlockPos adjacent = hit.m_82425_().m_121945_(hit.m_82434_());
            tx = adjacent.m_123341_() + 0.5;
            ty = adjacent.m_123342_();
            tz = adjacent.m_123343_() + 0.5;
        } else {
            tx = target.f_82479_;
            // On a miss, the eye height is subtracted so the player's eyes end at the ray's end
            // point rather than the feet.
            ty = target.f_82480_ - player.m_20192_();
            tz = target.f_82481_;
        }

        player.m_8999_(level, tx, ty, tz, player.m_146908_(), player.m_146909_());

        // The position is read after the teleport, so the sound plays at the arrival point.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    // ── Sheep — sleep anywhere at night ──────────────

    /** Throttle: one try per player every SHEEP_SLEEP_RETRY_TICKS. */
    private static final Map<UUID, Long> SHEEP_LAST_ATTEMPT = new HashMap<>();
    /** 100 ticks ≈ 5 seconds. */
    private static final long SHEEP_SLEEP_RETRY_TICKS = 100L;

    private static void trySheepSleep(ServerPlayer player) {
        // A player already sleeping is skipped, so a slept-in temp bed is not stacked with
        // another.
        if (player.m_5803_()) return;
        ServerLevel level = player.m_284548_();
        // Only at night, per the section header.
        if (!level.m_46462_()) return;
        long now = level.m_46467_();
        Long last = SHEEP_LAST_ATTEMPT.get(player.m_20148_());
        // The attempt time is recorded before any later check can fail, so a blocked spot is
        // retried only every 100 ticks.
        if (last != null && now - last < SHEEP_SLEEP_RETRY_TICKS) return;
        SHEEP_LAST_ATTEMPT.put(player.m_20148_(), now);

        // Lay a temporary bed at the player's feet, head towards the facing
        // direction, sleep in it, then remove it on wake.
        BlockPos footPos = player.m_20183_();
        Direction facing = player.m_6350_();
        // The bed's head sits one block in the direction the player faces and the foot at the
        // player's block.
        BlockPos headPos = footPos.m_121945_(facing);

        BlockState originalFoot = level.m_8055_(footPos);
        BlockState originalHead = level.m_8055_(headPos);
        // Both positions must pass m_247087_; otherwise nothing is placed and the attempt just
        // counts toward the throttle.
        if (!originalFoot.m_247087_() || !originalHead.m_247087_()) return;

        // Flag 3 is used for both halves here and again for every restore, so placement and
        // removal update the same way.
        level.m_7731_(footPos, Blocks.f_50066_.m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, facing)
                .m_61124_(BedBlock.f_49440_, BedPart.FOOT), 3);
        level.m_7731_(headPos, Blocks.f_50066_.m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, facing)
                .m_61124_(BedBlock.f_49440_, BedPart.HEAD), 3);

        // Remember the respawn point so sleeping in the temporary bed
        // doesn't change it.
        ResourceKey<Level> originalRespawnDim = player.m_8963_();
        // The respawn point, angle and forced flag are read before m_7720_, since sleeping in a
        // bed could otherwise replace them.
        BlockPos originalRespawnPos = player.m_8961_();
        float originalRespawnAngle = player.m_8962_();
        boolean originalRespawnForced = player.m_8964_();

        Either<Player.BedSleepingProblem, Unit> result = player.m_7720_(footPos);
        // Restored immediately after the sleep attempt, successful or not, with false as the final
        // argument.
        player.m_9158_(originalRespawnDim, originalRespawnPos, originalRespawnAngle,
                originalRespawnForced, false);

        // A failed attempt puts back the original blocks straight away; no TempBed entry is kept.
        if (result.left().isPresent()) {
            // Failed to enter (e.g. monsters nearby). Remove the bed.
            level.m_7731_(footPos, originalFoot, 3);
            level.m_7731_(headPos, originalHead, 3);
            return;
        }

        // Remember the bed so it can be removed on wake.
        SHEEP_TEMP_BEDS.put(player.m_20148_(), new TempBed(headPos, footPos, originalHead, originalFoot));

        // Day-skip: jump to the next 24000-tick day boundary when the daylight
        // cycle runs, then stand every sleeper up.
        if (level.m_46469_().m_46207_(GameRules.f_46140_)) {
            // Rounds up to the next multiple of 24000: time 13000 gives 37000 - 13000 = 24000, and
            // 24500 gives 48500 - 500 = 48000.
            long time = level.m_46468_() + 24000L;
            level.m_8615_(time - time % 24000L);
        }
        // Every sleeping player in this level is stood up, including the host who just lay down.
        for (ServerPlayer sp : level.m_6907_()) {
            if (sp.m_5803_()) {
                sp.m_6145_(false, false);
            }
        }
        // Clear rain immediately when the weather cycle runs.
        if (level.m_46469_().m_46207_(GameRules.f_46150_)
                && level.m_46471_()) {
            // Rain is cleared only when the weather-cycle rule is on and it is currently raining.
            level.m_8606_(0, 0, false, false);
        }
    }

    /**
     * Hook wake-ups to clear the temp bed placed in {@link #trySheepSleep}
     * and restore the original blocks.
     */
    @SubscribeEvent
    public static void onPlayerWakeUp(PlayerWakeUpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Removing returns null for wake-ups that trySheepSleep did not set up, such as a normal
        // bed, and those return. Otherwise head then foot get their original states back.
        TempBed bed = SHEEP_TEMP_BEDS.remove(player.m_20148_());
        if (bed == null) return;

        ServerLevel level = player.m_284548_();
        level.m_7731_(bed.headPos, bed.originalHead, 3);
        level.m_7731_(bed.footPos, bed.originalFoot, 3);
    }

    /**
     * Both bed positions and the block states they held before the bed was placed; onPlayerWakeUp
     * writes those states back.
     */
    private static final class TempBed {
        final BlockPos headPos;
        final BlockPos footPos;
        final BlockState originalHead;
        final BlockState originalFoot;
        TempBed(BlockPos headPos, BlockPos footPos,
                BlockState originalHead, BlockState originalFoot) {
            this.headPos = headPos; this.footPos = footPos;
            this.originalHead = originalHead; this.originalFoot = originalFoot;
        }
    }

    private static final Map<UUID, TempBed> SHEEP_TEMP_BEDS = new HashMap<>();

    // ── NBT plumbing ────────────────────────────────────

    private static CompoundTag getPersisted(Player player) {
        // All soul data sits under the PlayerPersisted key of the Forge persistent data. Every
        // edit has to go through savePersisted to be written back under that key.
        return player.getPersistentData().m_128469_("PlayerPersisted");
    }

    private static void savePersisted(Player player, CompoundTag tag) {
        player.getPersistentData().m_128365_("PlayerPersisted", tag);
    }

    @SubscribeEvent
    public static void onFinishUsingItem(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // A zombie host that finishes using the item f_42583_ gets a one-tick f_19601_ at
        // amplifier 0.
        if (holds(player, ZOMBIE) && event.getItem().m_150930_(Items.f_42583_)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19601_, 1, 0));
        }
    }

    // ───────────────────────────────────────────────────────────────────
    // Unified Applicable safety net
    // ───────────────────────────────────────────────────────────────────
    @SubscribeEvent
    public static void onMobEffectApplicable(MobEffectEvent.Applicable event) {
        // Setting DENY here blocks the effect before it is applied. Each matching check returns,
        // so only one rule decides an event.
        if (!(event.getEntity() instanceof Player player)) return;
        // The zombie soul blocks f_19612_, the effect husk hits apply under
        // soul_absorption_husk_hunger.
        if (holds(player, ZOMBIE)
                && event.getEffectInstance().m_19544_() == MobEffects.f_19612_) {
            event.setResult(Event.Result.DENY);
            return;
        }
        // The cow soul blocks any effect in the HARMFUL category. Because this check returns
        // first, a host holding both cow and acid slime gets no regeneration swap if acid burns is
        // in that category.
        if (holds(player, COW)
                && event.getEffectInstance().m_19544_().m_19483_()
                == MobEffectCategory.HARMFUL) {
            event.setResult(Event.Result.DENY);
            return;
        }
        if (holds(player, GOLDSWANDS_ACID_SLIME)
                && event.getEffectInstance().m_19544_() == ModEffects.ACID_BURNS.get()) {
            // The acid is swapped for Regeneration with the same duration and amplifier. For
            // example, a 100-tick acid at amplifier 0 from an acid-slime attacker becomes 100
            // ticks of Regeneration I, ambient and without particles.
            MobEffectInstance applied = event.getEffectInstance();
            event.setResult(Event.Result.DENY);
            // Swap: grant Regeneration for the same duration/amplifier so the
            // host feels the acid as healing rather than damage.
            ModEffectStacking.grant(player,
                    "soul_absorption_acid_slime_regen",
                    new MobEffectInstance(
                            MobEffects.f_19605_,
                            applied.m_19557_(),
                            applied.m_19564_(),
                            /*ambient=*/true,
                            /*visible=*/false));
        }
    }

}
