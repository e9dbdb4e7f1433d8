/*
 * Runs server-wide boss raids as one state machine held in the static field current, which moves
 * from LOBBY through FIGHT to ENDING. Commands open a lobby and players join it. When the lobby
 * timer runs out, the server tick handler starts the fight: it teleports the online joiners to a
 * random spot in the arena dimension, then spawns and scales the bosses. During the fight, each
 * tick updates the shared health bar, leashes bosses and players, and checks for failure. Forge
 * event handlers change damage, drops, XP and respawns for roster bosses and raiders. When the
 * last roster boss is down, reward splits money, XP and pooled loot among players not marked out.
 * After a delay, end sends everyone in the arena to the spot saved in their persistent data and
 * clears current.
 */
package com.allenia.goldswands.raid;

import com.allenia.goldswands.economy.AuctionHouse;
import com.allenia.goldswands.economy.EcoBalances;
import com.allenia.goldswands.economy.ItemPrices;
import com.allenia.goldswands.economy.Money;
import com.allenia.goldswands.entity.ButterflyEntity;
import com.allenia.goldswands.entity.ButterflyVariants;
import com.allenia.goldswands.entity.IGoldsWandsBoss;
import com.allenia.goldswands.entity.TheVoidEntity;
import com.allenia.goldswands.items.AmuletItem;
import com.allenia.goldswands.items.ForeignSpellRegistry;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.mana.IManaCapability;
import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mixin.LivingEntityXpRewardInvoker;
import com.allenia.goldswands.spells.VoidReturnalEvents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Boss raids: a lobby is opened, players {@code /raid join} within 60 seconds,
 * then everyone is moved to the raid arena dimension at a multiple of 1024 on x.
 * Everyone still in when the last boss drops shares the money, XP and loot.
 * Dying in the arena keeps your gear and XP; fallen players spectate until the
 * raid ends and are then sent home.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class RaidManager {

    /**
     * Key of the arena dimension. open refuses to start a raid when the server has no level for
     * it, and every "is this player in the arena" check compares a level key against this
     * constant.
     */
    public static final ResourceKey<Level> ARENA = ResourceKey.m_135785_(
            Registries.f_256858_, new ResourceLocation("goldswands", "raid_arena"));

    /**
     * Boss multiplier per tier, indexed by Raid.tier (0 to 2). It multiplies boss max health in
     * startFight, damage from roster bosses in onHurt, and each beaten boss's XP in reward.
     */
    public static final float[] TIER_MULT = {1.5f, 2.5f, 5f};

    /** Money per boss beaten at each tier, split across the party. */
    public static final long[] TIER_MONEY_DOLLARS = {10000L, 50000L, 100000L};

    /** Per-roll chance of a bonus amulet or spell item (8 rolls per boss). */
    private static final float[] BONUS_CHANCE = {0.15f, 0.35f, 0.6f};

    /** Floor for each boss's XP before the tier multiplier. */
    private static final int MIN_RAID_XP = 500;

    /** How much a party's "power" (see {@link #playerPower}) raises each tier's
     *  difficulty - indexed like {@link #TIER_MULT}. */
    private static final float[] POWER_TIER_WEIGHT = {0.5f, 0.75f, 1f};
    /** Share of the power scaling that also applies to boss damage. */
    private static final float POWER_DAMAGE_SHARE = 0.5f;
    /** Saved-data (PlayerPersisted) tag counting a player's raid clears. */
    private static final String RAID_WINS_TAG = "GoldswandsRaidWins";

    /** Extra boss health per additional player. */
    private static final float PER_EXTRA_PLAYER = 0.75f;

    /**
     * Enforced only by join, against the size of the joined set during the lobby. The same number
     * is printed in the announcement and in join messages.
     */
    public static final int MAX_PLAYERS = 8;

    /** Open lobby length before the fight starts. */
    private static final int LOBBY_TICKS = 20 * 60;
    /** Delay between a raid finishing and everyone being beamed home. */
    private static final int RETURN_DELAY_TICKS = 200;

    /** Bosses in a Max Raid. */
    public static final int MAX_RAID_BOSSES = 8;
    /** Radius of the ring that several bosses spawn on. */
    private static final double MAX_RAID_RING = 18;
    /** Leash radius - players are beamed back beyond this. */
    private static final double PLAYER_LEASH = 80;
    /** Boss leash radius (the dragon gets more room). */
    private static final double BOSS_LEASH = 64;

    /**
     * Key inside the PlayerPersisted compound for the spot written by saveReturn. onRespawn treats
     * its presence as the mark of a raider, onClone carries it across death, and sendHome removes
     * it.
     */
    private static final String RETURN_TAG = "GoldswandsRaidReturn";
    /**
     * Roman numerals for titles, indexed by Raid.tier, so tier must stay within 0 to 2.
     */
    private static final String[] TIER_NAMES = {"I", "II", "III"};

    /**
     * The single raid that can exist at a time; null means none. open refuses a second raid while
     * this is set, and it is cleared by end or by startFight when nobody turned up.
     */
    private static Raid current;
    /** Cached list of raid bosses (auto-discovered). */
    private static List<ResourceLocation> bossCache;

    /** Saved-data tag holding the game mode a fallen player had before spectating. */
    private static final String SPECTATE_TAG = "GoldswandsRaidSpectating";
    /** Loot-table rolls sampled to find the item a boss always drops. */
    private static final int SIGNATURE_SAMPLES = 16;
    /** Value of generic loot added to the pool per boss beaten, by tier. */
    private static final long[] GENERIC_LOOT_TARGET_DOLLARS = {5000L, 20000L, 50000L};

    /**
     * Never instantiated; all state and behaviour are static.
     */
    private RaidManager() {
    }

    // -------------------------------------------------------------- discovery

    /**
     * A rough measure of how strong a player is, from max mana, the raids
     * they've already cleared and their armor - each part capped.
     */
    static float playerPower(ServerPlayer p) {
        // A player without the mana capability is treated as having 25 max mana, which makes the
        // mana term below exactly zero.
        int maxMana = p.getCapability(ManaCapabilityProvider.MANA)
                .map(IManaCapability::getMaxMana).orElse(25);
        // Each 100 max mana above the 25 baseline adds 0.5, capped at 1.5. For example, 225 max
        // mana gives (200 / 100) * 0.5 = 1.0, and 325 or more reaches the cap.
        float mana = Math.min(1.5f, Math.max(0, maxMana - 25)
                / 100f * 0.5f);                               // up to +150% (scaled by the tier)
        // Each raid clear stored under RAID_WINS_TAG adds 0.04, so 25 clears reach the 1.0 cap. A
        // player with no stored count contributes nothing here.
        float wins = Math.min(1f, persisted(p).m_128451_(RAID_WINS_TAG) * 0.04f); // up to +100% - raids cleared (saved data)
        double armor = p.m_21230_() + p.m_21133_(Attributes.f_22285_);
        // A combined armor and toughness of 28 gives 0.5 (for example 20 armor plus 8 toughness),
        // and 42 or more reaches the 0.75 cap. The whole power value therefore lies between 0 and
        // 3.25.
        float gear = (float) Math.min(0.75, (armor / 28.0) * 0.5);   // up to +75% from armor and toughness
        return mana + wins + gear;
    }

    /** Average {@link #playerPower} over the party (0 if empty). */
    private static float partyPower(List<ServerPlayer> players) {
        // Guards the division below; startFight only calls this with a non-empty party, but the
        // zero keeps the result defined.
        if (players.isEmpty()) return 0f;
        float sum = 0f;
        for (ServerPlayer p : players) sum += playerPower(p);
        return sum / players.size();
    }

    /** Every boss a raid may put in the arena, deduced from the registry. */
    public static List<ResourceLocation> bosses(MinecraftServer server) {
        // The list is built once and then reused for every later call, so it reflects the registry
        // as it was at the first call.
        if (bossCache != null) return bossCache;
        List<ResourceLocation> out = new ArrayList<>();
        // This level is used only to construct probe instances so each type's class can be tested.
        ServerLevel probe = server.m_129783_();
        for (Map.Entry<ResourceKey<EntityType<?>>, EntityType<?>> entry : ForgeRegistries.ENTITY_TYPES.getEntries()) {
            ResourceLocation id = entry.getKey().m_135782_();
            // Only this mod's entity types are probed; the three vanilla bosses are appended by
            // hand afterwards.
            if (!"goldswands".equals(id.m_135827_())) continue;
            // Any exception while constructing or checking a type is swallowed, so one entity type
            // that cannot be built in this level does not stop discovery of the rest.
            try {
                Entity e = entry.getValue().m_20615_(probe);
                // A type qualifies only if its instance implements IGoldsWandsBoss and is not a
                // TheVoidEntity; the instance is used purely for this test.
                if (e instanceof IGoldsWandsBoss && !(e instanceof TheVoidEntity)) out.add(id);
                if (e != null) e.m_146870_();
            } catch (Throwable ignored) {
            }
        }
        out.add(new ResourceLocation("minecraft", "wither"));
        out.add(new ResourceLocation("minecraft", "warden"));
        out.add(new ResourceLocation("minecraft", "elder_guardian"));
        // Sorting by the full id string gives a fixed order regardless of registry iteration, e.g.
        // every goldswands id sorts before the minecraft ones.
        out.sort(Comparator.comparing(ResourceLocation::toString));
        // The cached list is unmodifiable, which is why startMaxRandom copies it before shuffling.
        bossCache = List.copyOf(out);
        return bossCache;
    }

    /**
     * Falls back to the raw id text when the id is not registered, so titles still render for
     * unknown ids.
     */
    static Component bossName(ResourceLocation id) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        return type == null ? Component.m_237113_(id.toString()) : type.m_20676_();
    }

    // -------------------------------------------------------------- lifecycle

    /** {@code /raid start <boss> <tier 1-3>} - open a lobby and announce it. */
    public static int start(ServerPlayer admin, MinecraftServer server, ResourceLocation bossId, int tierNumber) {
        // Returns 1 when a lobby opened and 0 otherwise, matching the command result convention
        // used by all these entry points.
        return open(admin, server, List.of(bossId), false, false, tierNumber);
    }

    /** {@code /raid startmax <boss> <tier 1-3>} - max players, the same boss 8x. */
    public static int startMax(ServerPlayer admin, MinecraftServer server, ResourceLocation bossId, int tierNumber) {
        // nCopies repeats the same id MAX_RAID_BOSSES times. With max set, Raid.title switches to
        // the "8x" form and barName appends the remaining count.
        return open(admin, server, Collections.nCopies(MAX_RAID_BOSSES, bossId), true, false, tierNumber);
    }

    /**
     * {@code /raid startmaxrandom <tier 1-3>} - Max Raid against 8 random bosses,
     * all unique (a different one each while the pool lasts). Same HP scaling and
     * announcement; only the boss list differs.
     */
    public static int startMaxRandom(ServerPlayer admin, MinecraftServer server, int tierNumber) {
        // Copied because bosses returns an unmodifiable list that cannot be shuffled in place.
        List<ResourceLocation> pool = new ArrayList<>(bosses(server));
        Collections.shuffle(pool);                           // no repeats while the pool lasts
        List<ResourceLocation> picked = new ArrayList<>();
        // With an empty pool the loop does nothing, picked stays empty, and open rejects the raid
        // as having no boss available.
        for (int i = 0; i < MAX_RAID_BOSSES && !pool.isEmpty(); i++) {
            // With 5 discovered bosses the picks are shuffled indices 0,1,2,3,4,0,1,2, so repeats
            // start only after every boss has been used once.
            picked.add(pool.get(i % pool.size()));           // wraps only if there are <8 bosses total
        }
        return open(admin, server, picked, true, true, tierNumber);
    }

    /**
     * Shared by the three start commands: it validates the request, creates the Raid in the LOBBY
     * phase and announces it. admin may be null, which msg ignores and which is shown as "the
     * server" in startedBy.
     */
    private static int open(ServerPlayer admin, MinecraftServer server, List<ResourceLocation> bossIds, boolean max, boolean randomBosses, int tierNumber) {
        if (current != null) {
            msg(admin, "A raid is already running: " + current.title(), ChatFormatting.RED);
            return 0;
        }
        // Every requested id must be in the discovered boss list. The error message names only the
        // first id, or says none are available when the list is empty.
        if (bossIds.isEmpty() || !bosses(server).containsAll(bossIds)) {
            msg(admin, "Not a raid boss: " + (bossIds.isEmpty() ? "none available" : bossIds.get(0)), ChatFormatting.RED);
            return 0;
        }
        if (server.m_129880_(ARENA) == null) {
            msg(admin, "The raid arena dimension is missing.", ChatFormatting.RED);
            return 0;
        }
        Raid raid = new Raid(bossIds, max, randomBosses, Math.max(0, Math.min(2, tierNumber - 1)),
                admin == null ? "the server" : admin.m_36316_().getName());
        // phaseEnds is measured on the same clock that onTick reads as now, so the lobby closes
        // LOBBY_TICKS (1200 ticks, 60 seconds at 20 ticks a second) later.
        raid.phaseEnds = server.m_129783_().m_46467_() + LOBBY_TICKS;
        // Set before the announcement goes out, so a click on [Join] works immediately.
        current = raid;

        // The button runs /raid join for whoever clicks it, so players don't have to type the
        // command.
        MutableComponent join = Component.m_237113_("[Join]").m_130938_(s -> s
                .m_131140_(ChatFormatting.GREEN).m_131136_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/raid join"))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Join the raid"))));
        // Scaled by the boss count so Max Raids advertise proportionally more.
        long money = TIER_MONEY_DOLLARS[raid.tier] * bossIds.size();
        // Sent to everyone on the server, not only raiders. A tier II Max Raid advertises 50000 *
        // 8 = 400000 dollars.
        broadcast(server, Component.m_237113_("\u2694 " + raid.startedBy + " opened a ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(raid.title()).m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(" - " + Money.format(Money.fromDollars(money)) + " + loot, split between everyone. "
                        + "Starts in 60s, max " + MAX_PLAYERS + " players. Dying keeps your items. ").m_130940_(ChatFormatting.GOLD))
                .m_7220_(join));
        return 1;
    }

    /**
     * Joining is allowed only during LOBBY. Players in out (who left) are rejected first, and
     * duplicates are rejected before the capacity check, so a player already in never sees "full".
     */
    public static int join(ServerPlayer p) {
        Raid raid = current;
        if (raid == null || raid.phase != Phase.LOBBY) {
            msg(p, raid == null ? "There's no raid open right now." : "That raid has already started.", ChatFormatting.RED);
            return 0;
        }
        if (raid.out.contains(p.m_20148_())) {
            msg(p, "You can't rejoin this raid.", ChatFormatting.RED);
            return 0;
        }
        if (raid.joined.contains(p.m_20148_())) {
            msg(p, "You're already in.", ChatFormatting.YELLOW);
            return 0;
        }
        if (raid.joined.size() >= MAX_PLAYERS) {
            msg(p, "The raid is full (" + MAX_PLAYERS + ").", ChatFormatting.RED);
            return 0;
        }
        raid.joined.add(p.m_20148_());
        broadcast(p.f_8924_, Component.m_237113_(p.m_36316_().getName() + " joined the raid (" + raid.joined.size() + "/" + MAX_PLAYERS + ")")
                .m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    /** Leave a raid. A true forfeit: you stop counting for the split and never
     *  rejoin, and if you're already in the arena you're beamed home. */
    public static int leave(ServerPlayer p) {
        Raid raid = current;
        if (raid == null || !raid.joined.contains(p.m_20148_())) {
            msg(p, "You're not in a raid.", ChatFormatting.RED);
            return 0;
        }
        // Removing the player from joined drops them from online, fighting and the reward split.
        // Adding them to out blocks any rejoin through join.
        raid.joined.remove(p.m_20148_());
        raid.out.add(p.m_20148_());
        // The bar exists only once the fight has started, hence the null check.
        if (raid.bar != null) raid.bar.m_6539_(p);
        // Outside the lobby the player may be fighting or spectating; sendHome also restores their
        // game mode and clears the saved spot.
        if (raid.phase != Phase.LOBBY) sendHome(p);          // already in the arena - get out
        msg(p, "You left the raid.", ChatFormatting.YELLOW);
        return 1;
    }

    /** {@code /raid begin} - skip the remaining lobby timer. */
    public static int begin(MinecraftServer server) {
        // startFight may still call the raid off if no joined player is online.
        if (current == null || current.phase != Phase.LOBBY) return 0;
        startFight(server, current);
        return 1;
    }

    /** {@code /raid cancel} - call the run off and send everyone home. */
    public static int cancel(MinecraftServer server) {
        if (current == null) return 0;
        broadcast(server, Component.m_237113_("The raid was cancelled.").m_130940_(ChatFormatting.RED));
        // Passing true for discardBoss removes any bosses still standing; won is false, so no
        // reward is paid.
        end(server, current, false, true);
        return 1;
    }

    public static Component status() {
        Raid raid = current;
        if (raid == null) return Component.m_237113_("No raid is running.");
        // Shows the raid title, its current phase in lower case, the number of joined players and
        // who started it.
        return Component.m_237113_(raid.title() + " - " + raid.phase.name().toLowerCase()
                + ", " + raid.joined.size() + " player(s), started by " + raid.startedBy);
    }

    // ------------------------------------------------------------------ fight

    private static void startFight(MinecraftServer server, Raid raid) {
        // Only online joiners are moved. Offline joiners stay in joined and get the bar back
        // through onLogin, but they are not teleported.
        List<ServerPlayer> players = online(server, raid);
        if (players.isEmpty()) {
            broadcast(server, Component.m_237113_("Nobody joined the " + raid.title() + ", so it was called off.")
                    .m_130940_(ChatFormatting.YELLOW));
            // current is cleared directly rather than through end, because nobody has been moved
            // and no bar or bosses exist yet.
            current = null;
            return;
        }
        ServerLevel arena = server.m_129880_(ARENA);
        // A fresh spot at a random multiple of 1024 on x; load its chunk.
        raid.centre = new BlockPos((1 + arena.f_46441_.m_188503_(4000)) * 1024, arena.m_141937_() + 5, 0);
        arena.m_46865_(raid.centre);

        for (ServerPlayer p : players) {
            // The return spot is saved before the teleport so that it records where the player was
            // outside the arena.
            saveReturn(p);
            // Each player lands at a random angle on a radius-3 circle around a point 18 blocks
            // toward negative z from the centre. A lone boss stands at +12.5 z, so the party
            // starts about 30 blocks from it.
            double a = arena.f_46441_.m_188500_() * Math.PI * 2;
            p.m_8999_(arena, raid.centre.m_123341_() + 0.5 + Math.cos(a) * 3, raid.centre.m_123342_(),
                    raid.centre.m_123343_() - 18 + Math.sin(a) * 3, 0f, 0f);
        }
        // How powerful this party is - a stronger lineup tunes the raid harder
        // than the player-count bump alone (mana, raids cleared, then armor).
        float power = partyPower(players);
        // For example, party power 1.2 at tier III gives 1 + 1.2 * 1 = 2.2 times boss health.
        float powerScale = 1f + power * POWER_TIER_WEIGHT[raid.tier];     // multiplies the boss HP
        // Damage gets half the power scaling: the same party gives 1 + 1.2 * 1 * 0.5 = 1.6. onHurt
        // multiplies this by the tier multiplier.
        raid.powerDamageMult = 1f + power * POWER_TIER_WEIGHT[raid.tier] * POWER_DAMAGE_SHARE;

        // For example, tier II (2.5) with 3 players (1 + 0.75 * 2 = 2.5) and power 0.667
        // (powerScale 1 + 0.667 * 0.75 = 1.5) gives 2.5 * 2.5 * 1.5 = 9.375.
        float hpMult = TIER_MULT[raid.tier] * (1f + PER_EXTRA_PLAYER * (players.size() - 1)) * powerScale;
        int count = raid.bossIds.size();
        // Butterfly variants already used in this raid, so that each butterfly boss gets a
        // distinct look.
        Set<Integer> usedVariants = new HashSet<>();

        for (int i = 0; i < count; i++) {
            ResourceLocation id = raid.bossIds.get(i);
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            Entity e = type == null ? null : type.m_20615_(arena);
            // Ids that are unregistered or do not produce a living entity are skipped. If every id
            // is skipped, spawned stays empty and the raid is ended below.
            if (!(e instanceof LivingEntity boss)) continue;

            // Spread the bosses in a ring in front of the centre; a lone boss stands dead centre.
            double angle = i * Math.PI * 2 / count;
            // For 8 bosses and i = 2 the angle is pi/2, giving x = centre + 18.5 and z = centre +
            // 12.5. A single boss gets radius 0 and stands at centre x + 0.5, z + 12.5.
            double ring = count > 1 ? MAX_RAID_RING : 0;
            double x = raid.centre.m_123341_() + 0.5 + Math.sin(angle) * ring;
            double z = raid.centre.m_123343_() + 12.5 + Math.cos(angle) * ring;   // facing the players at centre-z
            // Loads the chunk at each boss's own spot, since ring positions can sit outside the
            // chunk loaded for the centre.
            arena.m_46865_(BlockPos.m_274561_(x, raid.centre.m_123342_(), z));

            // Every boss spawns with yaw 180 and pitch 0, turned toward the party's start point.
            boss.m_7678_(x, raid.centre.m_123342_(), z, 180f, 0f);
            if (boss instanceof Mob mob) {
                // Mobs are prepared as a MobSpawnType.COMMAND spawn, using the arena's data at the
                // raid centre, before they enter the world.
                mob.m_6518_(arena, arena.m_6436_(raid.centre),
                        MobSpawnType.COMMAND, null, null);
                mob.m_21530_();
            }
            // Butterflies: pick unused colours so every one looks different.
            if (boss instanceof ButterflyEntity fly) {
                int variant = fly.getVariant();
                while (!usedVariants.add(variant)) variant = arena.f_46441_.m_188503_(ButterflyVariants.count());
                fly.setVariant(variant);
            }
            // Scale its health up for the raid.
            ((RaidScaled) boss).goldswands$setRaidHpMult(hpMult);
            if (boss instanceof EnderDragon dragon) {
                // The dragon is given the raid centre before it is added. Its phase is set
                // separately, only after it is in the world.
                dragon.m_287266_(raid.centre);
            }
            arena.m_7967_(boss);
            if (boss instanceof EnderDragon dragon) {
                dragon.m_31157_().m_31416_(EnderDragonPhase.f_31377_);
            }
            boss.m_21153_(boss.m_21233_());     // start at the scaled max health
            // Initial targets are dealt round-robin: with 8 bosses and 3 players, bosses target
            // players 0,1,2,0,1,2,0,1.
            if (boss instanceof Mob mob) mob.m_6710_(players.get(i % players.size()));

            // The scaled max health is recorded so that the bar keeps this boss's share in the
            // total after it is gone.
            raid.spawned.put(boss.m_20148_(), new Spawned(id, boss.m_21233_()));
            // remaining is the set of bosses still to beat. bossDown and the vanished check in
            // onTick remove from it, and an empty set means the raid is cleared.
            raid.remaining.add(boss.m_20148_());
        }
        if (raid.spawned.isEmpty()) {
            broadcast(server, Component.m_237113_("The raid boss couldn't be summoned.").m_130940_(ChatFormatting.RED));
            // Ends the raid immediately with discardBoss true. Players already teleported are sent
            // back home.
            end(server, raid, false, true);
            return;
        }

        // Only the online players moved into the arena are added as viewers. Later additions come
        // from onRespawn and onLogin.
        raid.bar = new ServerBossEvent(barName(raid), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);
        for (ServerPlayer p : players) raid.bar.m_6543_(p);
        // The phase changes only after every boss exists. onHurt, onBossDrops and the Max Raid
        // rules all require FIGHT.
        raid.phase = Phase.FIGHT;
        arena.m_5594_(null, raid.centre, SoundEvents.f_12355_.m_203334_(), SoundSource.HOSTILE, 64f, 1f);
        // The damage shown is TIER_MULT times powerDamageMult, the same product onHurt applies.
        // Party power is mentioned only above 0.05.
        broadcast(server, Component.m_237113_("The " + raid.title() + " has begun with " + players.size() + " player(s)! ("
                + String.format("%.1f", hpMult) + "x health, " + String.format("%.1f", TIER_MULT[raid.tier] * raid.powerDamageMult) + "x damage"
                + (raid.max ? " on every boss" : "")
                + (power > 0.05f ? String.format(" - scaled up for the party's power, %.1f", power) : "") + ")")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        // Random Max Raids name their bosses, because the title only says "8 Random Bosses".
        if (raid.randomBosses) {
            StringBuilder names = new StringBuilder("Bosses: ");
            for (int i = 0; i < count; i++) names.append(i == 0 ? "" : ", ").append(bossName(raid.bossIds.get(i)).getString());
            broadcast(server, Component.m_237113_(names.toString()).m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }

    /**
     * For Max Raids the remaining count is part of the name, so callers refresh the name whenever
     * remaining shrinks.
     */
    private static Component barName(Raid raid) {
        String base = raid.title();
        if (raid.max) base += " - " + raid.remaining.size() + " left";
        return Component.m_237113_(base).m_130940_(ChatFormatting.LIGHT_PURPLE);
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, at the END phase, and does nothing while no raid exists.
        if (event.phase != TickEvent.Phase.END || current == null) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        Raid raid = current;
        // The same clock that phaseEnds was set from, so the differences below count ticks.
        long now = server.m_129783_().m_46467_();

        if (raid.phase == Phase.LOBBY) {
            long left = raid.phaseEnds - now;
            // Exact matches at 600 and 200 ticks left make each reminder fire once.
            if (left == 20L * 30 || left == 20L * 10) {
                broadcast(server, Component.m_237113_(raid.title() + " starts in " + (left / 20) + "s - /raid join")
                        .m_130940_(ChatFormatting.GOLD));
            }
            // startFight either switches the phase to FIGHT or clears current, so this fires only
            // once.
            if (left <= 0) startFight(server, raid);
            return;
        }

        ServerLevel arena = server.m_129880_(ARENA);
        if (arena == null) return;

        if (raid.phase == Phase.ENDING) {
            // Waits RETURN_DELAY_TICKS after finish. discardBoss is false because finish has
            // already removed the bosses of a failed raid.
            if (now >= raid.phaseEnds) end(server, raid, raid.won, false);
            return;
        }

        // --------------------------------------------------------- FIGHT phase
        // Sum every boss's health for the bar; a dragon in its dying phase
        // counts as down.
        List<ServerPlayer> fighting = fighting(server, raid);
        // hp sums the current health of live bosses, while max sums every roster boss. Beaten
        // bosses therefore count as zero and the bar drops in steps. For example, two bosses of
        // 1000 max, one dead and one at 500, give 500 / 2000 = 0.25.
        float hp = 0, max = 0;
        for (var entry : raid.spawned.entrySet()) {
            UUID uuid = entry.getKey();
            float spawnedMax = entry.getValue().maxHealth();
            boolean live = raid.remaining.contains(uuid);
            // Bosses already removed from remaining are not looked up; they add only their
            // spawn-time max.
            Entity found = live ? arena.m_8791_(uuid) : null;
            if (found instanceof LivingEntity boss && boss.m_6084_()) {
                if (boss instanceof EnderDragon dragon
                        && dragon.m_31157_().m_31415_().m_7309_() == EnderDragonPhase.f_31386_) {
                    // A dying dragon is counted as beaten with no real drops and a generic damage
                    // source. Because bossDown removes it from remaining, it is counted only once.
                    bossDown(server, raid, boss, boss.m_269291_().m_269264_(), new ArrayList<>());
                    if (raid.phase != Phase.FIGHT) return;   // that was the last boss
                    max += spawnedMax;
                    continue;
                }
                // For a live boss the current max health is used instead of the value recorded at
                // spawn.
                spawnedMax = boss.m_21233_();
                hp += boss.m_21223_();
                // The dragon gets room to dive and orbit; everything else is
                // pinned near its pit.
                double leash = boss instanceof EnderDragon ? 110 : BOSS_LEASH;
                // Checked once a second. A boss beyond its leash is put back one block above the
                // centre.
                if (now % 20 == 0 && horizontalDist(boss.m_20182_(), raid.centre) > leash) {
                    boss.m_6021_(raid.centre.m_123341_() + 0.5, raid.centre.m_123342_() + 1, raid.centre.m_123343_() + 0.5);
                }
                // Mobs tunnel-vision on one player; keep them spread across the
                // whole party. (Max Raid forbids boss-on-boss, keep it that way.)
                if (now % 20 == 0 && boss instanceof Mob mob && !fighting.isEmpty()) {
                    LivingEntity target = mob.m_5448_();
                    // A mob is retargeted to a random fighter when it has no target or a dead one;
                    // in a Max Raid it is also retargeted when its target is not a player.
                    if (target == null || !target.m_6084_() || (raid.max && !(target instanceof Player))) {
                        mob.m_6710_(fighting.get(arena.f_46441_.m_188503_(fighting.size())));
                    }
                }
            } else if (live && found == null && now % 20 == 0) {
                // A boss that can't be found is treated as gone and drops its
                // share of the bar instead of stalling the raid.
                raid.remaining.remove(uuid);
                // With no kills at all, nothing was beaten and no reward is paid. A last boss that
                // vanishes after earlier kills instead goes to cleared, and the reward covers only
                // those kills.
                if (raid.remaining.isEmpty() && raid.kills.isEmpty()) {
                    broadcast(server, Component.m_237113_("The raid boss vanished. The raid is over.")
                            .m_130940_(ChatFormatting.RED));
                    finish(server, raid, false);
                    return;
                }
                broadcastRaid(server, raid, Component.m_237113_(bossName(entry.getValue().type()).getString()
                        + " vanished.").m_130940_(ChatFormatting.YELLOW));
                if (raid.remaining.isEmpty()) { cleared(server, raid); return; }
                // Updates the Max Raid remaining count shown on the bar.
                raid.bar.m_6456_(barName(raid));
            }
            // A dead or vanished boss adds its spawn-time max and no health.
            max += spawnedMax;
        }
        // The ratio is clamped to 0 to 1, and an empty total shows an empty bar instead of
        // dividing by zero.
        raid.bar.m_142711_(max <= 0 ? 0 : Math.max(0, Math.min(1, hp / max)));

        // Leash the party - the arena is a pit, not an escape route.
        if (now % 20 == 0) {
            // Once a second, any fighter more than 80 blocks from the centre horizontally is put
            // back at the party's start point, 18 blocks toward negative z.
            for (ServerPlayer p : fighting) {
                if (horizontalDist(p.m_20182_(), raid.centre) > PLAYER_LEASH) {
                    p.m_6021_(raid.centre.m_123341_() + 0.5, raid.centre.m_123342_(), raid.centre.m_123343_() - 18);
                    msg(p, "You can't leave the raid arena - /raid leave to quit.", ChatFormatting.RED);
                }
            }
        }

        // Nobody left fighting - the raid fails.
        // (Deaths stash the player's gear, so even total defeat keeps it.)
        if (fighting.isEmpty() && now % 20 == 0) {
            // fighting leaves out players who are out, offline, dead or outside the arena, so the
            // raid also fails when every remaining raider has logged off.
            broadcast(server, Component.m_237113_("Every raider has fallen. The " + raid.title()
                    + " failed.").m_130940_(ChatFormatting.RED));
            finish(server, raid, false);
        }
    }

    /** End the fight; everyone is sent home after a short delay. */
    private static void finish(MinecraftServer server, Raid raid, boolean won) {
        // The ENDING phase makes onTick wait until phaseEnds and then call end with this stored
        // outcome.
        raid.won = won;
        raid.phase = Phase.ENDING;
        raid.phaseEnds = server.m_129783_().m_46467_() + RETURN_DELAY_TICKS;
        // A won raid has no bosses left in remaining, so only a failed raid has anything to
        // remove.
        if (!won) discardBosses(server, raid);     // a failed raid removes the bosses left
    }

    /** Remove every boss still in the roster (cancelled / failed raids). */
    private static void discardBosses(MinecraftServer server, Raid raid) {
        // Bosses are looked up only in the arena; one that cannot be found there is skipped.
        ServerLevel arena = server.m_129880_(ARENA);
        if (arena == null) return;
        for (UUID uuid : raid.remaining) {
            Entity e = arena.m_8791_(uuid);
            if (e != null) e.m_146870_();
        }
    }

    /** Send every player still in the arena back where they came from and close out. */
    private static void end(MinecraftServer server, Raid raid, boolean won, boolean discardBoss) {
        // Only cancel and a failed summon pass true here; the normal path already discarded bosses
        // in finish.
        if (discardBoss) discardBosses(server, raid);
        // Removes the bar for all its viewers; it is null if the raid never reached the fight.
        if (raid.bar != null) raid.bar.m_7706_();
        // Every player in the arena is sent home, not only raiders, including spectators and
        // anyone without a saved spot.
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_9236_().m_46472_() == ARENA) sendHome(p);
        }
        // Clearing current lets a new raid open and makes every handler ignore this one.
        current = null;
    }

    // ------------------------------------------------------------- boss side

    /** A member of the current raid's boss roster. */
    private static boolean isRaidBoss(Entity e) {
        // Matches by UUID against spawned, which also holds bosses already beaten. A dead boss's
        // drops and XP therefore still count as a raid boss's.
        return e != null && current != null && current.spawned.containsKey(e.m_20148_());
    }

    /** Counts as a boss for Max Raid's anti-betrayal rule: a roster boss, its
     *  traceable minions, and its permanent pets. NOT random vanilla summons. */
    private static boolean onBossSide(Entity e) {
        if (isRaidBoss(e)) return true;
        // A minion whose owner, as TraceableEntity reports it, is a roster boss also counts as on
        // the boss side.
        if (e instanceof TraceableEntity t && isRaidBoss(t.m_19749_())) return true;
        // So does a pet whose owner, as OwnableEntity reports it, is a roster boss.
        return e instanceof OwnableEntity o && isRaidBoss(o.m_269323_());
    }

    /**
     * The Max Raid rules below apply only while a Max Raid fight is in progress.
     */
    private static boolean maxRaidFighting() {
        return current != null && current.max && current.phase == Phase.FIGHT;
    }

    /** In a Max Raid, bosses standing close together must not fight each
     *  other: cancels damage to a roster boss from another boss or its minions
     *  and pets. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBossHitsBoss(LivingAttackEvent event) {
        if (!maxRaidFighting()) return;
        if (!isRaidBoss(event.getEntity())) return;          // victim isn't part of the roster
        Entity attacker = event.getSource().m_7639_();
        // The attacker is the damage source's entity. Self-inflicted damage is let through, and so
        // is damage from any entity not on the boss side.
        if (attacker != event.getEntity() && onBossSide(attacker)) event.setCanceled(true);
    }

    /** In a Max Raid, a roster boss may not target another roster boss. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBossTargetsBoss(LivingChangeTargetEvent event) {
        if (!maxRaidFighting()) return;
        // Cancelling the target change keeps roster bosses from targeting each other.
        if (isRaidBoss(event.getEntity()) && isRaidBoss(event.getNewTarget())) event.setCanceled(true);
    }

    // ----------------------------------------------------------- player side

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent event) {
        // LOW priority lets most other hurt listeners adjust the amount first, and the multiplier
        // then scales whatever amount they left.
        if (current == null || current.phase != Phase.FIGHT) return;
        // Only hits from roster bosses on anything but another roster boss get
        // the raid tier multiplier.
        if (isRaidBoss(event.getSource().m_7639_()) && !isRaidBoss(event.getEntity())) {
            // At tier III with powerDamageMult 1.6, a 10-damage hit becomes 10 * 5 * 1.6 = 80.
            event.setAmount(event.getAmount() * TIER_MULT[current.tier] * current.powerDamageMult);
        }
    }

    /**
     * Dying in the arena never loses your gear (stashed for {@code /ah Reclaim}
     * via {@link VoidReturnalEvents#stash(ServerPlayer, String)}) or your XP.
     * The fallen player is out of the raid and its reward, and spectates it
     * after respawning.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerDeath(LivingDeathEvent event) {
        // LOWEST priority together with the cancel check means a death that another handler
        // prevented is ignored here.
        if (event.isCanceled() || current == null) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        Raid raid = current;
        // Only joined raiders who die in the arena after the lobby count; a death during ENDING is
        // handled the same way.
        if (raid.phase == Phase.LOBBY || !raid.joined.contains(p.m_20148_())
                || p.m_9236_().m_46472_() != ARENA) return;

        VoidReturnalEvents.stash(p, "Your gear was kept safe - you fell in the raid.");
        // Keep the player's XP through this death.
        p.getPersistentData().m_128379_("GoldswandsRaidKeepXp", true);
        // The player stays in joined, which is how onRespawn recognises them as a spectator, but
        // out removes them from fighting and from the reward.
        raid.out.add(p.m_20148_());
        if (raid.bar != null) raid.bar.m_6539_(p);
        broadcastRaid(p.f_8924_, raid, Component.m_237113_(p.m_36316_().getName()
                + " has fallen and is out of the raid.").m_130940_(ChatFormatting.RED));
    }

    /** No XP orbs from a player who fell in the raid. */
    @SubscribeEvent
    public static void onPlayerXpDrop(LivingExperienceDropEvent event) {
        // Depends on onPlayerDeath setting the flag before the experience drop is processed.
        if (event.getEntity() instanceof ServerPlayer p && p.getPersistentData().m_128471_("GoldswandsRaidKeepXp")) {
            event.setCanceled(true);
        }
    }

    /** Carry XP, score and the return spot over to the respawned player. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Only respawn clones after a death carry values over, and only when the death was flagged
        // as a raid death.
        if (!event.isWasDeath()) return;
        Player old = event.getOriginal();
        if (!old.getPersistentData().m_128471_("GoldswandsRaidKeepXp")) return;
        Player now = event.getEntity();
        // These copies keep the experience state the summary mentions.
        now.f_36078_ = old.f_36078_;
        now.f_36080_ = old.f_36080_;
        now.f_36079_ = old.f_36079_;
        now.m_36397_(old.m_36344_());
        // The return spot is copied so that onRespawn and sendHome can still find it on the new
        // player object.
        CompoundTag ret = persisted(old).m_128469_(RETURN_TAG);
        if (!ret.m_128456_()) persisted(now).m_128365_(RETURN_TAG, ret.m_6426_());
    }

    /** A fallen raider respawns as a spectator over the arena while the fight
     *  goes on; otherwise they're sent home. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Only players with a saved return spot are handled; anyone else respawns normally.
        if (!(event.getEntity() instanceof ServerPlayer p) || !persisted(p).m_128441_(RETURN_TAG)) return;
        Raid raid = current;
        ServerLevel arena = p.f_8924_.m_129880_(ARENA);
        // Fallen raiders are still in joined, so while the fight runs they spectate. Their
        // previous game mode is stored as an int for stopSpectating.
        if (raid != null && raid.phase == Phase.FIGHT && arena != null && raid.joined.contains(p.m_20148_())) {
            persisted(p).m_128405_(SPECTATE_TAG, p.f_8941_.m_9290_().m_46392_());
            p.m_143403_(GameType.SPECTATOR);
            // They are placed 12 blocks above the party start point, looking down at pitch 30.
            p.m_8999_(arena, raid.centre.m_123341_() + 0.5, raid.centre.m_123342_() + 12,
                    raid.centre.m_123343_() - 18, 0f, 30f);
            if (raid.bar != null) raid.bar.m_6543_(p);
            msg(p, "You're spectating the raid. You'll be sent home when it ends - or /raid leave to go now.",
                    ChatFormatting.GRAY);
            return;
        }
        // The raid has ended, is no longer fighting, or the player was not in it, so they return
        // to their saved spot.
        sendHome(p);
    }

    /** Spectators are sent home once the raid is over or they've left the arena. */
    @SubscribeEvent
    public static void onSpectatorTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;
        // Checked only every 10 ticks of the player's own tick count, and only for players marked
        // as spectating.
        if (p.f_19797_ % 10 != 0 || !persisted(p).m_128441_(SPECTATE_TAG)) return;
        // A spectator who left the arena in any way, or whose raid is over, is sent home, which
        // also restores their game mode.
        if (current == null || p.m_9236_().m_46472_() != ARENA) sendHome(p);
    }

    /** Restore the game mode a spectating player had before. */
    private static void stopSpectating(ServerPlayer p) {
        if (!persisted(p).m_128441_(SPECTATE_TAG)) return;
        // The stored int is turned back into a game mode, and the tag is removed first so a second
        // call does nothing.
        int previous = persisted(p).m_128451_(SPECTATE_TAG);
        persisted(p).m_128473_(SPECTATE_TAG);
        p.m_143403_(GameType.m_46393_(previous));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // A player counts as still in the raid only after the lobby, while joined and not out.
        boolean inRaid = current != null && current.phase != Phase.LOBBY && current.joined.contains(p.m_20148_())
                && !current.out.contains(p.m_20148_());
        // Anyone logging in inside the arena without an active place, e.g. after logging out
        // during a raid that has since ended, is sent home.
        if (p.m_9236_().m_46472_() == ARENA && !inRaid) {
            sendHome(p);
        } else if (inRaid && current.bar != null) {
            current.bar.m_6543_(p);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the leaving player from the bar's viewers; onLogin adds them back if they are
        // still in the raid.
        if (current != null && current.bar != null && event.getEntity() instanceof ServerPlayer p) {
            current.bar.m_6539_(p);
        }
    }

    // ------------------------------------------------------------------ loot

    /** A roster boss drops nothing in the world; its drops feed the shared reward. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBossDrops(LivingDropsEvent event) {
        // HIGHEST priority captures the drops before other listeners see them. Cancelling keeps
        // them out of the world.
        if (!isRaidBoss(event.getEntity()) || current.phase != Phase.FIGHT) return;
        Raid raid = current;
        LivingEntity boss = event.getEntity();
        List<ItemStack> realDrops = new ArrayList<>();
        // Copies of each dropped stack are kept for reward, which falls back to them when a loot
        // roll yields nothing.
        event.getDrops().forEach(drop -> realDrops.add(drop.m_32055_().m_41777_()));
        event.setCanceled(true);
        bossDown(boss.m_20194_(), raid, boss, event.getSource(), realDrops);
    }

    private static void bossDown(MinecraftServer server, Raid raid, LivingEntity boss, DamageSource source,
                                 List<ItemStack> realDrops) {
        // remove returns false for a boss already counted, so a second report of the same boss
        // (for example, dragon check then drops) is ignored.
        if (!raid.remaining.remove(boss.m_20148_())) return;
        // The dead entity is kept for reward, which reads its XP value and rolls its loot table
        // later.
        raid.kills.add(new Kill(boss, source, realDrops));
        if (raid.remaining.isEmpty()) {
            cleared(server, raid);
            return;
        }
        // The remaining count changed, so the Max Raid bar name is refreshed.
        raid.bar.m_6456_(barName(raid));
        broadcast(server, Component.m_237113_(boss.m_6095_().m_20676_().getString() + " has fallen! "
                + raid.remaining.size() + " left.").m_130940_(ChatFormatting.GOLD));
    }

    private static void cleared(MinecraftServer server, Raid raid) {
        // The bar is emptied before reward runs, and finish(true) then starts the return delay.
        raid.bar.m_142711_(0f);
        broadcast(server, Component.m_237113_("The " + raid.title() + " is defeated!")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
        reward(server, raid, server.m_129880_(ARENA));
        finish(server, raid, true);
    }

    /** Raid bosses drop no XP; it is paid out through the reward instead. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBossXp(LivingExperienceDropEvent event) {
        // Matches any entity in spawned, so beaten bosses drop no XP orbs.
        if (isRaidBoss(event.getEntity())) event.setCanceled(true);
    }

    /**
     * Split money, XP and loot between everyone still in the raid. Each player
     * gets one of every boss's signature item; the rest of the pool is dealt
     * out so every share ends up about the same value. Items go to
     * {@code /ah > Reclaim}.
     */
    private static void reward(MinecraftServer server, Raid raid, ServerLevel level) {
        // Joined minus out, in join order. This order fixes each player's index in the shares and
        // value arrays below.
        List<UUID> everyone = new ArrayList<>(raid.joined);
        everyone.removeAll(raid.out);
        if (everyone.isEmpty()) return;
        int n = everyone.size();
        int beaten = raid.kills.size();
        long share = Money.fromDollars(TIER_MONEY_DOLLARS[raid.tier]) * beaten / n;

        double xpPot = 0;
        for (Kill kill : raid.kills) {
            int bossXp = ((LivingEntityXpRewardInvoker) kill.boss()).goldswands$getExperienceReward();
            // For example, a boss worth 50 XP at tier II contributes max(50, 500) * 2.5 * 8 =
            // 10000 to the pot.
            xpPot += (double) Math.max(bossXp, MIN_RAID_XP) * TIER_MULT[raid.tier] * 8;
        }
        // The per-player XP is rounded and capped at the int range; 10000 XP split 3 ways is
        // 3333.33, which rounds to 3333.
        int xpShare = (int) Math.min(Integer.MAX_VALUE, Math.round(xpPot / n));
        AuctionHouse ah = AuctionHouse.get(server);

        // Loot tables are rolled as the first raider who is online.
        ServerPlayer roller = null;
        // The first online raider in join order rolls the loot; if none is online, every roll
        // falls back to the real drops.
        for (UUID id : everyone) {
            roller = server.m_6846_().m_11259_(id);
            if (roller != null) break;
        }
        // A final copy so the lambda below can capture it.
        ServerPlayer rollAs = roller;

        List<ItemStack> pool = new ArrayList<>();
        List<Item> signatures = new ArrayList<>();
        for (Kill kill : raid.kills) {
            LivingEntity boss = kill.boss();
            List<ItemStack> realDrops = kill.realDrops();
            // The table is looked up from the boss's own loot table id.
            LootTable table = server.m_278653_().m_278676_(boss.m_5743_());
            // One roll as if the chosen raider killed the boss with the recorded damage source and
            // the raider's luck. It returns copies of the real drops when the roll is empty or
            // nobody can roll.
            Supplier<List<ItemStack>> rollOnce = () -> {
                List<ItemStack> roll = new ArrayList<>();
                if (rollAs != null) {
                    LootParams params = new LootParams.Builder(level)
                            .m_287286_(LootContextParams.f_81455_, boss)
                            .m_287286_(LootContextParams.f_81460_, boss.m_20182_())
                            .m_287286_(LootContextParams.f_81457_, kill.source())
                            .m_287289_(LootContextParams.f_81458_, rollAs)
                            .m_287289_(LootContextParams.f_81459_, rollAs)
                            .m_287286_(LootContextParams.f_81456_, rollAs)
                            .m_287239_(rollAs.m_36336_())
                            .m_287235_(LootContextParamSets.f_81415_);
                    roll.addAll(table.m_287195_(params));
                }
                // Nothing from the table - fall back to what the boss really dropped.
                if (roll.isEmpty()) realDrops.forEach(s -> roll.add(s.m_41777_()));
                return roll;
            };

            // Signature item: the most valuable item that shows up in every sampled roll.
            Set<Item> always = null;
            // Keeps only the items present in all 16 rolls. For example, rolls {A,B} and {A,C}
            // leave {A}, which marks items the table always gives.
            for (int i = 0; i < SIGNATURE_SAMPLES; i++) {
                Set<Item> seen = new HashSet<>();
                rollOnce.get().forEach(s -> {
                    if (!s.m_41619_()) seen.add(s.m_41720_());
                });
                if (always == null) always = seen;
                else always.retainAll(seen);
            }
            // If no item appeared in every roll, the signature falls back to the most valuable of
            // the boss's real drops.
            Item signature = mostValuable(server, always == null ? List.of() : always);
            if (signature == null) {
                Set<Item> dropped = new HashSet<>();
                realDrops.forEach(s -> {
                    if (!s.m_41619_()) dropped.add(s.m_41720_());
                });
                signature = mostValuable(server, dropped);
            }
            // A boss with no usable drops adds no signature, so the signature list can be shorter
            // than the kill list.
            if (signature != null) signatures.add(signature);

            int rolls = (raid.tier + 1) * 8;
            for (int r = 0; r < rolls; r++) {
                for (ItemStack s : rollOnce.get()) {
                    // Signature items are kept out of the pool because every player already gets
                    // one of each separately.
                    if (!s.m_41619_() && s.m_41720_() != signature) addMerged(pool, s);
                }
            }
            for (int b = 0; b < 8; b++) {
                // Eight independent chances per boss. At tier III the expected number is 8 * 0.6 =
                // 4.8 bonus items.
                if (level.f_46441_.m_188501_() < BONUS_CHANCE[raid.tier]) {
                    ItemStack bonus = bonus(level);
                    if (!bonus.m_41619_() && bonus.m_41720_() != signature) addMerged(pool, bonus);
                }
            }
        }

        // Top the pool up with generic loot until it reaches the tier's value.
        long poolValue = 0;
        // The pool is valued at unit price times count, so the top-up below only adds what is
        // still missing.
        for (ItemStack s : pool) poolValue += ItemPrices.unitPrice(server, s.m_41720_()) * s.m_41613_();
        long target = Money.fromDollars(GENERIC_LOOT_TARGET_DOLLARS[raid.tier]) * beaten;
        // The target grows with the bosses beaten, and the guard allows 400 draws per boss. At
        // tier II with 2 kills the target is fromDollars(40000), reached in at most 800 draws.
        for (int guard = 0; poolValue < target && guard < 400 * beaten; guard++) {
            ItemStack g = genericLoot(level, raid.tier);
            // Empty draws still use up a guard step, so the loop ends even when draws add no
            // value.
            if (g.m_41619_()) continue;
            poolValue += ItemPrices.unitPrice(server, g.m_41720_()) * g.m_41613_();
            addMerged(pool, g);
        }

        // Deal the pool out, most valuable first; leftovers go to whoever is poorest so far.
        pool.sort((x, y) -> Long.compare(ItemPrices.unitPrice(server, y.m_41720_()),
                ItemPrices.unitPrice(server, x.m_41720_())));
        List<List<ItemStack>> shares = new ArrayList<>();
        long[] value = new long[n];
        for (int i = 0; i < n; i++) shares.add(new ArrayList<>());
        for (ItemStack proto : pool) {
            int total = proto.m_41613_();
            // Unit values below 1 are raised to 1, so free items still count toward balancing.
            long unit = Math.max(1L, ItemPrices.unitPrice(server, proto.m_41720_()));
            int[] counts = new int[n];
            // Every player first gets an equal part of the stack.
            for (int i = 0; i < n; i++) counts[i] = total / n;
            // The remainder goes one at a time to the player with the lowest projected value, with
            // ties going to the lowest index. For example, 7 items for 3 players gives 2 each, and
            // the last one goes to whoever is poorest.
            for (int left = total % n; left > 0; left--) {
                int poorest = 0;
                for (int i = 1; i < n; i++) {
                    if (value[i] + counts[i] * unit < value[poorest] + counts[poorest] * unit) poorest = i;
                }
                counts[poorest]++;
            }
            for (int i = 0; i < n; i++) {
                value[i] += counts[i] * unit;
                int size;
                // Each player's count is handed out in pieces, each no larger than the limit the
                // proto reports. A merged pool stack bigger than that is split up here.
                for (int c = counts[i]; c > 0; c -= size) {
                    size = Math.min(c, proto.m_41741_());
                    shares.get(i).add(proto.m_255036_(size));
                }
            }
        }

        for (int i = 0; i < n; i++) {
            UUID id = everyone.get(i);
            // Money is credited to every remaining raider, online or not. XP and the win count go
            // only to online ones.
            EcoBalances.add(server, id, share);
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p != null) {
                p.m_6756_(xpShare);
                // This saved count feeds playerPower, so each clear makes that player's future
                // raids harder.
                persisted(p).m_128405_(RAID_WINS_TAG, persisted(p).m_128451_(RAID_WINS_TAG) + 1);
            }
            int items = 0;
            for (Item signature : signatures) {
                // Every player receives one of each signature item, on top of their share of the
                // pool.
                ah.addReclaim(id, new ItemStack(signature));
                items++;
            }
            for (ItemStack s : shares.get(i)) {
                ah.addReclaim(id, s);
                items += s.m_41613_();
            }
            // Offline players still get money and items, but no chat summary.
            if (p == null) continue;
            String signatureText = signatures.isEmpty() ? ""
                    : signatures.size() == 1
                    ? "1 " + new ItemStack(signatures.get(0)).m_41786_().getString() + " + "
                    : signatures.size() + " signature boss items + ";
            p.m_213846_(Component.m_237113_("Raid reward (split " + n + " way" + (n == 1 ? "" : "s") + "): "
                    + Money.format(share) + " added to your balance, " + xpShare + " XP, " + signatureText
                    + "your share of the loot - " + items + " item(s) in all, sent to /ah > Reclaim.")
                    .m_130940_(ChatFormatting.GOLD));
        }
    }

    /** One random stack of filler loot; higher tiers unlock more entries. */
    private static ItemStack genericLoot(ServerLevel level, int tier) {
        RandomSource r = level.f_46441_;
        // Tier index 0 draws cases 0 to 9, index 1 adds case 10, and index 2 adds 11 and 12. The
        // default branch is reached only by roll 12.
        int roll = r.m_188503_(tier >= 2 ? 13 : tier >= 1 ? 11 : 10);
        return switch (roll) {
            case 0 -> new ItemStack(Items.f_42415_, 1 + r.m_188503_(3));
            case 1 -> new ItemStack(Items.f_42616_, 2 + r.m_188503_(5));
            case 2 -> new ItemStack(Items.f_42417_, 4 + r.m_188503_(9));
            case 3 -> new ItemStack(Items.f_42416_, 8 + r.m_188503_(17));
            case 4 -> new ItemStack(Items.f_42436_, 1 + r.m_188503_(2));
            case 5 -> new ItemStack(Items.f_42612_, 4 + r.m_188503_(13));
            case 6 -> new ItemStack(Items.f_42584_, 2 + r.m_188503_(5));
            case 7 -> new ItemStack(ModItems.MANAITE.get(), 2 + r.m_188503_(5));
            case 8 -> new ItemStack(ModItems.REFINED_MANAITE_INGOT.get(), 1 + r.m_188503_(2));
            // A book enchanted at level 30, with treasure enchantments allowed.
            case 9 -> EnchantmentHelper.m_220292_(r, new ItemStack(Items.f_42517_), 30, true);
            case 10 -> new ItemStack(Items.f_42419_, 1);
            case 11 -> new ItemStack(Items.f_42747_, 1);
            default -> new ItemStack(Items.f_42437_, 1);
        };
    }

    @Nullable
    private static Item mostValuable(MinecraftServer server, Collection<Item> items) {
        Item best = null;
        // Starting at -1 lets the first item win even at price 0. Ties keep the first item met,
        // which for a HashSet can be any of them.
        long bestPrice = -1;
        for (Item item : items) {
            long price = ItemPrices.unitPrice(server, item);
            if (price > bestPrice) {
                best = item;
                bestPrice = price;
            }
        }
        // Returns null only for an empty collection.
        return best;
    }

    /** Add a stack to the pool, merging it into a matching entry if there is one. */
    private static void addMerged(List<ItemStack> pool, ItemStack s) {
        for (ItemStack existing : pool) {
            // The stack is merged into the first pool entry the comparison matches. Counts can
            // then exceed a normal stack, which the dealing code splits up later.
            if (ItemStack.m_150942_(existing, s)) {
                existing.m_41769_(s.m_41613_());
                return;
            }
        }
        // A copy is stored so later merges into it never change the caller's stack.
        pool.add(s.m_41777_());
    }

    /** A random amulet or a random researcher boss item (empty if none exist). */
    private static ItemStack bonus(ServerLevel level) {
        List<Item> pool = new ArrayList<>();
        // A coin flip picks amulets or researcher items. If the chosen side has none, the result
        // is empty; the other side is not tried.
        if (level.f_46441_.m_188499_()) {
            for (Item item : ForgeRegistries.ITEMS) {
                if (item instanceof AmuletItem) pool.add(item);
            }
        } else {
            for (String key : ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET) {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(key));
                // Keys that do not resolve to a usable item are skipped, so the chosen pool may
                // end up empty.
                if (item != null && item != Items.f_41852_) pool.add(item);
            }
        }
        return pool.isEmpty() ? ItemStack.f_41583_ : new ItemStack(pool.get(level.f_46441_.m_188503_(pool.size())));
    }

    // --------------------------------------------------------------- players

    /** Joined players who are online. */
    private static List<ServerPlayer> online(MinecraftServer server, Raid raid) {
        List<ServerPlayer> out = new ArrayList<>();
        for (UUID id : raid.joined) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p != null) out.add(p);
        }
        // Lists the joined players who are currently online, in join order.
        return out;
    }

    /** Joined players who are still in, online, alive and in the arena. */
    private static List<ServerPlayer> fighting(MinecraftServer server, Raid raid) {
        List<ServerPlayer> out = new ArrayList<>();
        for (UUID id : raid.joined) {
            if (raid.out.contains(id)) continue;
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // Dead players and players outside the arena are excluded, so a raider who walks out
            // of the dimension stops counting toward failure.
            if (p != null && p.m_6084_() && p.m_9236_().m_46472_() == ARENA) out.add(p);
        }
        return out;
    }

    private static double horizontalDist(Vec3 a, BlockPos b) {
        // Distance is measured from the centre of the block and ignores height, so leashes only
        // limit horizontal movement.
        double dx = a.f_82479_ - (b.m_123341_() + 0.5), dz = a.f_82481_ - (b.m_123343_() + 0.5);
        return Math.sqrt(dx * dx + dz * dz);
    }

    // --------------------------------------------------------------- persist

    /** The player's PlayerPersisted compound, created if missing. */
    private static CompoundTag persisted(Player p) {
        CompoundTag data = p.getPersistentData();
        // Creates the compound on first use so callers can read and write into it without null
        // checks.
        if (!data.m_128441_("PlayerPersisted")) data.m_128365_("PlayerPersisted", new CompoundTag());
        return data.m_128469_("PlayerPersisted");
    }

    /** Remember where a player was before entering the arena. */
    private static void saveReturn(ServerPlayer p) {
        CompoundTag t = new CompoundTag();
        // Stores the dimension id as text with position and yaw; sendHome restores pitch as 0.
        t.m_128359_("Dim", p.m_9236_().m_46472_().m_135782_().toString());
        t.m_128347_("X", p.m_20185_());
        t.m_128347_("Y", p.m_20186_());
        t.m_128347_("Z", p.m_20189_());
        t.m_128350_("Yaw", p.m_146908_());
        // Overwrites any earlier saved spot, so the last saveReturn call before a teleport wins.
        persisted(p).m_128365_(RETURN_TAG, t);
    }

    /** Send a player back to their saved spot, or - still in the arena without
     *  one - to their respawn point (the world spawn as a fallback). */
    private static void sendHome(ServerPlayer p) {
        // Game mode is restored first, so returning spectators arrive in the mode they had before.
        stopSpectating(p);
        CompoundTag t = persisted(p).m_128469_(RETURN_TAG);
        // The spot and the keep-XP flag are removed before teleporting, so a second call has
        // nothing saved to use.
        persisted(p).m_128473_(RETURN_TAG);
        p.getPersistentData().m_128473_("GoldswandsRaidKeepXp");
        ServerLevel dest = null;
        if (!t.m_128456_()) {
            dest = p.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(t.m_128461_("Dim"))));
        }
        // A saved spot whose dimension is missing, or is the arena itself, is ignored.
        if (dest != null && dest.m_46472_() != ARENA) {
            p.m_8999_(dest, t.m_128459_("X"), t.m_128459_("Y"), t.m_128459_("Z"), t.m_128457_("Yaw"), 0f);
            return;
        }
        // Without a usable saved spot, players outside the arena are left where they are.
        if (p.m_9236_().m_46472_() != ARENA) return;
        ServerLevel respawn = p.f_8924_.m_129880_(p.m_8963_());
        BlockPos pos = p.m_8961_();
        // If the player's respawn level or position is unavailable, the fallback level and its
        // position are used instead.
        if (respawn == null || pos == null) {
            respawn = p.f_8924_.m_129783_();
            pos = respawn.m_220360_();
        }
        p.m_8999_(respawn, pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, p.m_146908_(), 0f);
    }

    // --------------------------------------------------------------- helpers

    private static void msg(ServerPlayer p, String text, ChatFormatting color) {
        // A null player, e.g. a console caller, is silently skipped.
        if (p != null) p.m_213846_(Component.m_237113_(text).m_130940_(color));
    }

    private static void broadcast(MinecraftServer server, Component c) {
        // Sent to every online player; nothing happens with no server.
        if (server != null) server.m_6846_().m_240416_(c, false);
    }

    /** Send a line to just this raid's joined players. */
    private static void broadcastRaid(MinecraftServer server, Raid raid, Component c) {
        // Reaches fallen spectators too, since they stay in joined, but not players who left.
        for (UUID id : raid.joined) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p != null) p.m_213846_(c);
        }
    }

    /**
     * LOBBY accepts joins, FIGHT runs the combat handlers, and ENDING waits for the return delay.
     */
    enum Phase { LOBBY, FIGHT, ENDING }

    /** Per-boss record: its type and max health at spawn. */
    private record Spawned(ResourceLocation type, float maxHealth) {
    }

    /**
     * Holds the dead boss entity itself, so reward can read its XP value and loot table after
     * death.
     */
    private record Kill(LivingEntity boss, DamageSource source, List<ItemStack> realDrops) {
    }

    static final class Raid {
        final UUID id = UUID.randomUUID();
        final List<ResourceLocation> bossIds;
        final boolean max;
        /** Max Raid against a random spread of unique bosses - distinct name in announcements. */
        final boolean randomBosses;
        final int tier;
        final String startedBy;
        /**
         * Insertion order is join order, which fixes each player's index in reward.
         */
        final Set<UUID> joined = new LinkedHashSet<>();
        /** Players who are out - by /raid leave or death. They get no share of the reward. */
        final Set<UUID> out = new LinkedHashSet<>();
        Phase phase = Phase.LOBBY;
        /**
         * In LOBBY the tick when the fight starts; in ENDING the tick when everyone is sent home.
         */
        long phaseEnds;
        /**
         * Null until startFight picks a spot; the leash, spectate and return code read it only
         * after the lobby.
         */
        BlockPos centre;
        /**
         * Insertion order keeps the bar loop in spawn order. Entries are never removed, which is
         * how beaten bosses stay recognisable.
         */
        final Map<UUID, Spawned> spawned = new LinkedHashMap<>();
        final Set<UUID> remaining = new LinkedHashSet<>();
        final List<Kill> kills = new ArrayList<>();
        /**
         * Null during the lobby, hence the null checks in leave, death and login handling.
         */
        ServerBossEvent bar;
        /**
         * Set by finish and read when ENDING hands off to end.
         */
        boolean won;
        /** Extra boss damage dealt to the party from their power (1 = none). */
        float powerDamageMult = 1f;

        Raid(List<ResourceLocation> bossIds, boolean max, boolean randomBosses, int tier, String startedBy) {
            this.bossIds = bossIds;
            this.max = max;
            this.randomBosses = randomBosses;
            this.tier = tier;
            this.startedBy = startedBy;
        }

        /** e.g. "Wither Raid II" or, for a Max Raid, "Max Raid II: 8x Wither". */
        String title() {
            // Uses the first boss id, which open guarantees exists. A random Max Raid shows the
            // boss count instead of this name.
            String name = RaidManager.bossName(bossIds.get(0)).getString();
            if (!max) return name + " Raid " + TIER_NAMES[tier];
            return "Max Raid " + TIER_NAMES[tier] + ": "
                    + (randomBosses ? MAX_RAID_BOSSES + " Random Bosses" : MAX_RAID_BOSSES + "x " + name);
        }
    }
}
