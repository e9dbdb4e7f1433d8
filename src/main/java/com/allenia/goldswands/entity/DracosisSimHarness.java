/*
 * Runs an automated series of boss fights against a scripted player, but only when a system
 * property enables it. On server start it sets up the world and starts a per-tick state machine:
 * PREP builds an arena lane and kits the bot, BOT waits, FIGHT drives the bot each tick, and AFTER
 * tears the lane down before PREP starts the next fight. When every fight is done the phase
 * becomes DONE. Forge event handlers record damage, attacks, shield blocks, deaths and totem uses
 * into the current Fight while one is set. All state is in static fields that the tick and event
 * handlers share: cur, phase, phaseTicks, fightIndex, results and one seeded Random. A text report
 * and a trace file in the game directory are rewritten at start, after each fight and at the end.
 */
package com.allenia.goldswands.entity;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import com.allenia.goldswands.amuletslot.AmuletSlot;
import com.allenia.goldswands.items.ElementalBattleaxeEvents;
import com.allenia.goldswands.items.IronBowItem;
import com.allenia.goldswands.items.ModEnchantments;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.mixin.MinecraftServerTickTimeAccessor;
import com.allenia.goldswands.network.CastSpellBookSlotPacket;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import com.allenia.goldswands.spells.AbsorbedDamage;
import com.allenia.goldswands.spells.CastHooks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class DracosisSimHarness {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Off unless the harness is asked for (-Dgoldswands.dracosim=true). */
    public static final boolean ENABLED = Boolean.getBoolean("goldswands.dracosim");

    /**
     * RANDOM is never driven directly. drive() maps it each tick to one of the other four styles
     * through Fight.sub, while strafe timing and feints still key off the real RANDOM style.
     */
    enum Style { MELEE, RANGED, CASTER, RANDOM, SHIELD }

    /**
     * Fight.style holds an index into this array, and the same index picks the label in
     * STYLE_NAMES. prep() derives it as (fightIndex / FIGHTS_PER_STYLE) % ORDER.length, so fight
     * index 7 gives (7 / 3) % 5 = 2, the CASTER entry, and round 7 % 3 + 1 = 2.
     */
    private static final Style[] ORDER = {
            Style.MELEE, Style.RANGED, Style.CASTER, Style.RANDOM, Style.SHIELD
    };
    /**
     * Must keep the same order and length as ORDER, because the report and the log index both
     * arrays with Fight.style.
     */
    private static final String[] STYLE_NAMES = {
            "Melee (sword + battleaxe/dagger/whip)",
            "Ranged (bows, crossbows, trident)",
            "Spell caster (Fire Tome + wands)",
            "Random (sporadic: everything, switches every 0.5-8.5s)",
            "Shield & counter (sword + shield)"
    };
    /** Rounds per style. */
    private static final int FIGHTS_PER_STYLE = 3;
    /**
     * Passes over every style; each pass runs FIGHTS_PER_STYLE adjacent fights per style.
     */
    private static final int CYCLES = Integer.getInteger("goldswands.dracosim.cycles", 1);
    /** Safety stop only: a fight this long is treated as a stalemate, not a time-out rule. */
    private static final int MAX_FIGHT_TICKS = 72000;     // 60 minutes
    /**
     * The bot is placed this many blocks toward negative Z from the arena centre, and the boss
     * spawns at the centre itself, so every fight opens 20 blocks apart.
     */
    private static final double START_DISTANCE = 20.0D;

    /**
     * A name-based UUID built from a fixed string, so the challenger has the same UUID in every
     * fight and every run. memorySummary() builds its store scope from it, which is how the boss's
     * rows about this opponent accumulate across fights.
     */
    private static final UUID BOT_ID = UUID.nameUUIDFromBytes("goldswands:dracosim-challenger".getBytes());

    /**
     * The fight in progress: set by prep() and cleared at the end of after(). Several event
     * handlers read it without checking the phase, so for them it is the main guard on recording.
     */
    @Nullable private static Fight cur;

    /**
     * phase selects what onServerTick does. phaseTicks counts server ticks since the phase was
     * entered, and every transition resets it to 0, so the first tick handled in a new phase sees
     * phaseTicks 1.
     */
    private static Phase phase = Phase.IDLE;
    private static int phaseTicks;
    /**
     * Zero-based count of fights started. It decides style, round and arena lane in prep(), and
     * only after() advances it, once the fight has been recorded.
     */
    private static int fightIndex;
    /**
     * Finished fights in completion order. writeReport() rebuilds both output files from this
     * list, which only grows during a run.
     */
    private static final List<Fight> results = new ArrayList<>();
    /**
     * One generator with a fixed seed, shared by all fights. Each fight's random choices therefore
     * also depend on how many draws earlier fights used.
     */
    private static final Random RNG = new Random(20261105L);

    /**
     * IDLE is the state before onServerStarted runs. DONE is terminal because the switch in
     * onServerTick does nothing for it.
     */
    private enum Phase { IDLE, PREP, BOT, FIGHT, AFTER, DONE }

    private DracosisSimHarness() {
    }

    /**
     * Runs once after the server has started. It sets five game rules (one to true, four to
     * false), sets difficulty NORMAL and passes 6000 to the level. It then writes an in-progress
     * report with zero fights, so the file exists from the start, and starts the state machine at
     * PREP with fightIndex 0.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        if (!ENABLED) {
            return;
        }
        MinecraftServer server = event.getServer();
        ServerLevel level = server.m_129783_();
        GameRules rules = level.m_46469_();
        rules.m_46170_(GameRules.f_46133_).m_46246_(true, server);
        rules.m_46170_(GameRules.f_46134_).m_46246_(false, server);
        rules.m_46170_(GameRules.f_46140_).m_46246_(false, server);
        rules.m_46170_(GameRules.f_46150_).m_46246_(false, server);
        rules.m_46170_(GameRules.f_46142_).m_46246_(false, server);
        server.m_129827_(Difficulty.NORMAL, true);
        level.m_8615_(6000L);
        LOGGER.info("[DracoSim] starting: {} styles x {} fights x {} cycle(s), memory file: {}",
                ORDER.length, FIGHTS_PER_STYLE, CYCLES, FMLPaths.GAMEDIR.get().resolve("goldswands"));
        writeReport(server, false);
        phase = Phase.PREP;
        phaseTicks = 0;
        fightIndex = 0;
    }

    /**
     * Forge fires this twice per server tick, once for each TickEvent phase. The END pass only
     * rewrites the next tick time through the mixin accessor and returns. The START pass advances
     * phaseTicks and runs one step of the state machine, so phaseTicks counts whole server ticks.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent tick) {
        if (!ENABLED) {
            return;
        }
        MinecraftServer server = tick.getServer();
        if (tick.phase == TickEvent.Phase.END) {
            // Skip the tick pacing so the simulation runs as fast as the CPU allows.
            ((MinecraftServerTickTimeAccessor) server).goldswands$setNextTickTime(Util.m_137550_());
            return;
        }
        ServerLevel level = server.m_129783_();
        phaseTicks++;
        switch (phase) {
            case PREP -> prep(level);
            case BOT -> {
                // BOT waits until the 40th tick after prep() before spawning the boss. spawnBoss()
                // moves the phase to FIGHT, so this branch fires once per fight.
                if (phaseTicks >= 40) {
                    spawnBoss(level);
                }
            }
            case FIGHT -> fightTick(level);
            case AFTER -> after(level);
            default -> { }
        }
    }

    /**
     * The default is 5 styles x 3 fights x 1 cycle = 15. With the cycles property at 0 or below
     * the total is 0 or negative, so the first prep() call goes straight to DONE.
     */
    private static int totalFights() {
        return ORDER.length * FIGHTS_PER_STYLE * CYCLES;
    }

    /**
     * Sets up the next fight or ends the run. Index 4 gives style (4 / 3) % 5 = 1 (RANGED) and
     * round 4 % 3 + 1 = 2. Each style's rounds therefore run back to back, and the pattern repeats
     * every 15 fights for the next cycle.
     */
    private static void prep(ServerLevel level) {
        // End of the run: DONE stops further dispatch, the final report is written with finished
        // set to true, and m_7570_(false) is called on the server, which the log line reports as
        // stopping it.
        if (fightIndex >= totalFights()) {
            phase = Phase.DONE;
            writeReport(level.m_7654_(), true);
            LOGGER.info("[DracoSim] all {} fights done, report written; stopping the server", totalFights());
            level.m_7654_().m_7570_(false);
            return;
        }
        int style = (fightIndex / FIGHTS_PER_STYLE) % ORDER.length;
        int round = fightIndex % FIGHTS_PER_STYLE + 1;
        // Each fight in its own chunk lane, far apart.
        int cx = (fightIndex + 1) * 64;
        // cx is a chunk x coordinate 64 chunks (1024 blocks) beyond the previous lane, starting at
        // 64 for fight 0. The 11 x 11 square of chunks from cx-5 to cx+5 and z -5 to 5 is passed
        // to m_8602_ with true here. after() passes the same square with false, so the two loops
        // must stay in step.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                level.m_8602_(cx + dx, dz, true);
            }
        }
        // Block coordinates of the middle of chunk cx and chunk z 0: fight 0 gives x = 64 * 16 + 8
        // = 1032 and z = 8. y is the MOTION_BLOCKING heightmap value there, and the centre adds
        // 0.5 on x and z.
        int x = cx * 16 + 8;
        int z = 8;
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
        Fight f = new Fight(fightIndex, style, round, new Vec3(x + 0.5D, y, z + 0.5D));
        cur = f;
        // The bot is created and kitted here. The boss only appears after the 40-tick BOT wait, so
        // the bot's effects and inventory are in place before the fight clock starts.
        f.bot = createBot(level, f.centre.m_82520_(0.0D, 0.0D, -START_DISTANCE), 0.0F);
        kit(f.bot, f.style());
        phase = Phase.BOT;
        phaseTicks = 0;
    }

    /**
     * Builds a client-less player at the given spot. The packet listener's constructor attaches
     * itself to the bot, which is why its result is not stored. The listener is given a
     * SimConnection, which drops everything the server sends. The bot is then added to the level
     * and switched to SURVIVAL.
     */
    private static SimBot createBot(ServerLevel level, Vec3 pos, float yaw) {
        MinecraftServer server = level.m_7654_();
        SimBot bot = new SimBot(server, level, new GameProfile(BOT_ID, "SimChallenger"));
        new ServerGamePacketListenerImpl(server, new SimConnection(), bot);
        bot.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0.0F);
        level.m_8834_(bot);
        bot.m_143403_(GameType.SURVIVAL);
        bot.m_21153_(bot.m_21233_());
        return bot;
    }

    /**
     * Builds a stack from alternating (enchantment, level) arguments; for example, ench(item,
     * prot, 5, unb, 5) applies two enchantments. An odd count throws
     * ArrayIndexOutOfBoundsException on the missing level, and a misplaced type throws
     * ClassCastException. An Object[] passed as the argument, as with bowEnch, becomes the varargs
     * array directly, so one array can feed several items.
     */
    private static ItemStack ench(Item item, Object... pairs) {
        if (pairs.length == 1 && pairs[0] instanceof Object[] flat) {
            pairs = flat;
        }
        ItemStack stack = new ItemStack(item);
        for (int i = 0; i < pairs.length; i += 2) {
            stack.m_41663_((Enchantment) pairs[i], (Integer) pairs[i + 1]);
        }
        return stack;
    }

    /**
     * Clears the inventory and equips the full kit for the given style.
     */
    private static void kit(SimBot bot, Style style) {
        // Empties the main list first, so the layout below is exactly what the bot carries; any
        // slot not written stays empty.
        bot.m_150109_().m_6211_();

        Enchantment prot = ModEnchantments.PROTECTION_V.get();
        Enchantment unb = ModEnchantments.UNBREAKING_V.get();
        Enchantment mend = ModEnchantments.MENDING_V.get();
        Enchantment thorns = ModEnchantments.THORNS_V.get();

        // All four armour pieces share Protection, Unbreaking, Mending and Thorns at level 5 from
        // the mod's own enchantments. Head, legs and feet each add one to three more.
        bot.m_8061_(EquipmentSlot.HEAD, ench(ModItems.HELLFORGED_HELMET.get(),
                prot, 5, unb, 5, mend, 5, thorns, 5, ModEnchantments.RESPIRATION_V.get(), 5,
                Enchantments.f_44971_, 1));
        bot.m_8061_(EquipmentSlot.CHEST, ench(ModItems.HELLFORGED_CHESTPLATE.get(),
                prot, 5, unb, 5, mend, 5, thorns, 5));
        bot.m_8061_(EquipmentSlot.LEGS, ench(ModItems.HELLFORGED_LEGGINGS.get(),
                prot, 5, unb, 5, mend, 5, thorns, 5, ModEnchantments.SWIFT_SNEAK_V.get(), 5));
        bot.m_8061_(EquipmentSlot.FEET, ench(ModItems.HELLFORGED_BOOTS.get(),
                prot, 5, unb, 5, mend, 5, thorns, 5, ModEnchantments.FEATHER_FALLING_V.get(), 5,
                ModEnchantments.DEPTH_STRIDER_V.get(), 5, ModEnchantments.SOUL_SPEED_V.get(), 5));

        // Hotbar 0 and 1 are the same for every style. The Cursed Sword in hotbar 0 is what SHIELD
        // holds through hold(bot, 0) and what CASTER falls back to. The Great Bow in hotbar 1 is
        // what RANGED starts with selected.
        bot.m_150109_().f_35974_.set(0, ench(ModItems.CURSED_SWORD.get(),
                Enchantments.f_44977_, 5, unb, 5, mend, 5,
                ModEnchantments.FIRE_ASPECT_V.get(), 5, ModEnchantments.SWEEPING_EDGE_V.get(), 5,
                ModEnchantments.LOOTING_V.get(), 5));
        bot.m_150109_().f_35974_.set(1, ench(ModItems.GREAT_BOW.get(),
                Enchantments.f_44988_, 5, unb, 5, Enchantments.f_44952_, 1,
                ModEnchantments.FLAME_V.get(), 5, ModEnchantments.PUNCH_V.get(), 5));

        // Shared enchantment lists: bowEnch for the Iron and Amethyst bows, xbowEnch for both
        // crossbows. ench only reads them, so one array serves two items.
        Object[] bowEnch = {Enchantments.f_44988_, 5, unb, 5, mend, 5,
                Enchantments.f_44952_, 1, ModEnchantments.FLAME_V.get(), 5,
                ModEnchantments.PUNCH_V.get(), 5};
        Object[] xbowEnch = {Enchantments.f_44960_, 3, Enchantments.f_44959_, 1,
                unb, 5, mend, 5};
        ItemStack battleaxe = ench(ModItems.ELEMENTAL_BATTLEAXE.get(),
                Enchantments.f_44977_, 5, unb, 5, mend, 5, ModEnchantments.FIRE_ASPECT_V.get(), 5);
        ItemStack dagger = ench(ModItems.AMETHYST_DAGGER.get(),
                Enchantments.f_44977_, 5, unb, 5, mend, 5, ModEnchantments.FIRE_ASPECT_V.get(), 5);
        ItemStack whip = ench(ModItems.FROG_WHIP.get(), unb, 5, mend, 5);
        ItemStack ironBow = ench(ModItems.IRON_BOW.get(), bowEnch);
        ItemStack amethystBow = ench(ModItems.AMETHYST_BOW.get(), bowEnch);
        ItemStack crossbow = ench(Items.f_42717_, xbowEnch);
        ItemStack acidCrossbow = ench(ModItems.ACID_CROSSBOW.get(), xbowEnch);
        ItemStack trident = ench(Items.f_42713_, Enchantments.f_44955_, 3,
                Enchantments.f_44956_, 5, unb, 5, mend, 5);
        // Suppliers rather than stacks, so CASTER and RANDOM each get their own fresh wand stacks.
        // The other prepared stacks appear at most once in any single style's list.
        Supplier<ItemStack> fireWand =
                () -> new ItemStack(ModItems.FIRE_WILD_MAGIC_WAND.get());
        Supplier<ItemStack> lightningWand =
                () -> new ItemStack(ModItems.LIGHTNING_WILD_MAGIC_WAND.get());

        // Matching arsenal carried as loose items.
        List<ItemStack> extra = switch (style) {
            case MELEE -> List.of(battleaxe, dagger, whip);
            case RANGED -> List.of(ironBow, amethystBow, crossbow, acidCrossbow, trident,
                    new ItemStack(Items.f_42518_, 64), new ItemStack(Items.f_42412_, 64),
                    new ItemStack(Items.f_42412_, 64));
            case CASTER -> List.of(fireWand.get(), lightningWand.get(),
                    new ItemStack(ModItems.POWDER_KEG_WAND.get()),
                    new ItemStack(ModItems.WAND_OF_THE_UNDEAD_LEGION.get()),
                    new ItemStack(ModItems.HOGLIN_STAMPEDE_WAND.get()),
                    new ItemStack(ModItems.HELLFORGED_WAND.get()));
            case RANDOM -> List.of(crossbow, dagger, battleaxe, whip, amethystBow,
                    fireWand.get(), lightningWand.get(),
                    new ItemStack(ModItems.POWDER_KEG_WAND.get()));
            case SHIELD -> List.of();
        };
        // The first four extras fill hotbar 2 to 5, and the rest fill the main inventory from its
        // last slot downward. This leaves hotbar 6 and 7 free for the WIELD_SLOT and USE_SLOT
        // swaps. RANGED has eight extras: four bows and crossbows in hotbar 2 to 5, then the
        // trident and the three stacks in the last four slots.
        int hotbarSlot = 2;
        int invSlot = bot.m_150109_().f_35974_.size() - 1;
        for (ItemStack stack : extra) {
            if (hotbarSlot <= 5) {
                bot.m_150109_().f_35974_.set(hotbarSlot++, stack);
            } else {
                bot.m_150109_().f_35974_.set(invSlot--, stack);
            }
        }
        // A stack of ammunition in hotbar 8.
        bot.m_150109_().f_35974_.set(8, new ItemStack(Items.f_42412_, 64));

        // SHIELD and RANDOM carry the enchanted f_42740_ stack in the off-hand, the hand the
        // SHIELD branch of drive() uses with OFF_HAND. These two styles get a third totem in the
        // supplies below.
        if (style == Style.SHIELD || style == Style.RANDOM) {
            bot.m_8061_(EquipmentSlot.OFFHAND, ench(Items.f_42740_,
                    unb, 5, mend, 5));
        } else {
            // Everyone else holds a totem in the off-hand.
            bot.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42747_));
        }

        // Each style brings its answer amulet.
        Item amulet = switch (style) {
            // The switch has no default branch, so a new Style constant will not compile until it
            // is given an amulet. The stack goes into amulet slot 0.
            case MELEE, SHIELD -> ModItems.ENDER_AMULET.get();
            case RANGED -> ModItems.MANA_ABSORPTION_AMULET.get();
            case CASTER, RANDOM -> ModItems.FIRE_MANA_AMULET.get();
        };
        AmuletSlot.set(bot, 0, new ItemStack(amulet));

        // Consumables go into the main inventory.
        int slot = 9;
        // Supplies are written from slot 9 upward with no bounds check, so they must not reach the
        // slots the extras took from the end. RANDOM is the tightest case: its 23 supplies fill
        // slots 9 to 31, and its four overflow extras sit in slots 32 to 35 of the 36-slot main
        // list. One more supply would overwrite an extra.
        List<ItemStack> supplies = new ArrayList<>();
        supplies.add(new ItemStack(Items.f_42436_, 32));
        supplies.add(new ItemStack(Items.f_42437_, 2));
        supplies.add(new ItemStack(Items.f_42747_));
        supplies.add(new ItemStack(Items.f_42747_));
        if (style == Style.SHIELD || style == Style.RANDOM) {
            supplies.add(new ItemStack(Items.f_42747_));
        }
        // These use the same potion types that consume() searches for: six splash stacks for the
        // Splash Healing II throw, then three, three and two drinkable stacks for the Strength II,
        // Regeneration II and Swiftness II refills.
        for (int i = 0; i < 6; i++) {
            supplies.add(potion(Items.f_42736_, Potions.f_43581_));
        }
        for (int i = 0; i < 3; i++) {
            supplies.add(potion(Items.f_42589_, Potions.f_43592_));
        }
        for (int i = 0; i < 3; i++) {
            supplies.add(potion(Items.f_42589_, Potions.f_43589_));
        }
        for (int i = 0; i < 2; i++) {
            supplies.add(potion(Items.f_42589_, Potions.f_43614_));
        }
        // Only CASTER and RANDOM get Mana Potion III. consume() looks for it whenever mana drops
        // under a quarter of the maximum, so other styles simply find none.
        if (style == Style.CASTER || style == Style.RANDOM) {
            for (int i = 0; i < 4; i++) {
                supplies.add(new ItemStack(ModItems.MANA_POTION_III.get()));
            }
        }
        for (ItemStack supply : supplies) {
            bot.m_150109_().f_35974_.set(slot++, supply);
        }

        // Strength II, Swiftness II and Fire Resistance before the boss wakes.
        bot.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 1800, 1));
        // Durations are in ticks: 1800 is 90 seconds at amplifier 1. The third effect lasts 20 *
        // 480 = 9600 ticks (eight minutes) at amplifier 0. consume() refills the first two from
        // potions once they lapse.
        bot.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 1800, 1));
        bot.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 20 * 480, 0));

        // CASTER and RANDOM get a tome whose LearnedSpells list holds four string ids, with
        // SelectedSpell at 0, placed in the spell-book slot. Their mana pool is set to 108, both
        // current and maximum. tryCast() walks that same list.
        if (style == Style.CASTER || style == Style.RANDOM) {
            // Every learned spell, max mana 108.
            ItemStack tome = new ItemStack(ModItems.FIRE_TOME.get());
            ListTag spells = new ListTag();
            for (String spellId : new String[]{"goldswands:bomb", "goldswands:shrapnel",
                    "goldswands:flamethrower", "goldswands:fire_bolt"}) {
                spells.add(StringTag.m_129297_(spellId));
            }
            tome.m_41784_().m_128365_("LearnedSpells", spells);
            tome.m_41784_().m_128405_("SelectedSpell", 0);
            SpellBookSlot.set(bot, tome);
            bot.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
                cap.setMaxMana(108);
                cap.setMana(108);
            });
        }
        // Ranged starts with the Great Bow in hand.
        bot.m_150109_().f_35977_ = (style == Style.RANGED) ? 1 : 0;
        // The same m_38705_(20) call is repeated at the start of every drive() tick.
        bot.m_36324_().m_38705_(20);
    }

    private static ItemStack potion(Item item, Potion type) {
        return PotionUtils.m_43549_(new ItemStack(item), type);
    }

    /**
     * Spawns the boss for cur. It first tops the bot's mana up to its maximum, which does nothing
     * without the capability. It then creates the entity, throwing if the entity type yields null.
     * The boss is placed at the arena centre with yaw 180, facing the bot at negative Z. Finally
     * it is added to the level and the phase switches to FIGHT.
     */
    private static void spawnBoss(ServerLevel level) {
        Fight f = cur;
        f.bot.getCapability(ManaCapabilityProvider.MANA).ifPresent(c -> c.setMana(c.getMaxMana()));
        DracosisBossEntity boss = ModEntities.DRACOSIS_BOSS.get().m_20615_(level);
        if (boss == null) {
            throw new IllegalStateException("could not create Dracosis");
        }
        boss.m_7678_(f.centre.f_82479_, f.centre.f_82480_, f.centre.f_82481_, 180.0F, 0.0F);
        boss.m_5616_(180.0F);
        boss.m_5618_(180.0F);
        boss.m_6518_(level, level.m_6436_(boss.m_20183_()), MobSpawnType.COMMAND, null, null);
        boss.m_21530_();
        level.m_7967_(boss);
        f.boss = boss;
        phase = Phase.FIGHT;
        phaseTicks = 0;
        LOGGER.info("[DracoSim] fight {}/{}: {} round {}",
                f.index + 1, totalFights(), STYLE_NAMES[f.style], f.round);
    }

    /**
     * Checks for an ending before acting. The bot is tested first, so a tick where both fall is
     * scored for Dracosis. A removed boss that m_21224_ does not report is recorded as "nobody".
     * Otherwise the 72000-tick cap (60 minutes of game ticks) records UNRESOLVED; since pacing is
     * removed, the cap counts ticks, not wall time.
     */
    private static void fightTick(ServerLevel level) {
        Fight f = cur;
        f.ticks = phaseTicks;
        SimBot bot = f.bot;
        DracosisBossEntity boss = f.boss;
        boolean botDown = !bot.m_6084_() || bot.m_21224_();
        boolean bossDown = !boss.m_6084_() || boss.m_213877_();
        if (botDown || bossDown || phaseTicks >= MAX_FIGHT_TICKS) {
            f.winner = botDown ? "Dracosis"
                    : (bossDown ? (boss.m_21224_() ? "CHALLENGER" : "nobody (Dracosis left)")
                    : "UNRESOLVED (60 min sim safety stop)");
            // When the boss was removed without m_21224_, its raw m_21223_ value is kept; in every
            // other case the value is clamped to no less than 0. A removed boss keeps the
            // fingerprint last sampled by observe() and leaves urgencyEnd at 0.
            f.bossHpEnd = boss.m_213877_() && !boss.m_21224_() ? boss.m_21223_()
                    : Math.max(0.0F, boss.m_21223_());
            f.fingerprint = boss.m_213877_() ? f.fingerprint : boss.brain().simFingerprint(bot.m_20148_());
            if (!boss.m_213877_()) {
                f.urgencyEnd = boss.brain().urgency(bot);
            }
            // Only the bot is taken out here. The boss and everything else nearby are cleared by
            // after() once its wait is over. Recording by onDamage and onAttack stops because they
            // need the FIGHT phase.
            level.m_143261_(bot, Entity.RemovalReason.DISCARDED);
            phase = Phase.AFTER;
            phaseTicks = 0;
            return;
        }
        observe(f);
        drive(f);
    }

    /**
     * Waits until the 60th tick of AFTER. It then removes the boss if still present, clears the
     * arena, and releases the chunks. Next it calls the memory store's flush before the summary is
     * read, appends the fight and rewrites the report. Only then does PREP start the next index.
     */
    private static void after(ServerLevel level) {
        if (phaseTicks < 60) {
            return;
        }
        Fight f = cur;
        if (f.boss != null && !f.boss.m_213877_()) {
            f.boss.m_146870_();
        }
        // Remove every non-player entity left around the arena before resetting.
        AABB area = new AABB(f.centre, f.centre).m_82377_(320.0D, 256.0D, 320.0D);
        // Every non-player entity within 320 blocks horizontally and 256 vertically of the centre
        // is removed. Lanes are 1024 blocks apart, so the box never reaches another fight's lane.
        for (Entity e : level.m_6249_((Entity) null, area,
                ent -> !(ent instanceof Player))) {
            e.m_146870_();
        }
        int cx = (f.index + 1) * 64;
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                level.m_8602_(cx + dx, dz, false);
            }
        }
        DracosisMemoryStore.get().flushIfDirty();
        f.memoryAfter = memorySummary();
        results.add(f);
        LOGGER.info("[DracoSim] fight {} done: winner {}, challenger dealt {} in {}s",
                f.index + 1, f.winner, String.format("%.0f", f.botDealt), f.ticks / 20);
        writeReport(level.m_7654_(), false);
        // cur is cleared before fightIndex advances, so handlers that fire between fights find no
        // Fight and return.
        cur = null;
        fightIndex++;
        phase = Phase.PREP;
        phaseTicks = 0;
    }

    // ===== per-tick observation =================================================

    private static void observe(Fight f) {
        // Samples the boss on every FIGHT tick. A move is counted when the attack name changes to
        // anything other than NONE or BEAM_FIRE. BEAM_CHARGE and BEAM_FIRE both print as Mana
        // Beam, so one beam counts once. Teleports, meditations and calls are counted only on
        // their rising edge, using the was* flags kept in Fight.
        DracosisBossEntity boss = f.boss;
        String attack = boss.simAttackName();
        if (!attack.equals(f.lastAttack) && !attack.equals("NONE") && !attack.equals("BEAM_FIRE")) {
            f.moves.merge(prettyAttack(attack), 1, Integer::sum);
        }
        f.lastAttack = attack;
        boolean teleporting = boss.isTeleporting();
        if (teleporting && !f.wasTeleporting) {
            f.teleports++;
        }
        f.wasTeleporting = teleporting;
        boolean meditating = boss.isMeditating();
        if (meditating && !f.wasMeditating) {
            f.meditations++;
        }
        f.wasMeditating = meditating;
        boolean calling = boss.isCalling();
        if (calling && !f.wasCalling) {
            f.calls++;
        }
        f.wasCalling = calling;
        // Trace: every move change (at most every 10 ticks) and a 5s heartbeat.
        boolean changed = !attack.equals(f.lastTraced) && f.ticks - f.lastTraceTick >= 10;
        // A trace line is written on every 100th tick (five seconds), or when the attack differs
        // from the last traced one and at least 10 ticks have passed. lastTraced updates only when
        // a line is written. So a change at t=103 after a line at t=100 is held back, and is
        // traced at t=110 if the attack still differs.
        if (f.ticks % 100 == 0 || changed) {
            f.lastTraced = attack;
            f.lastTraceTick = f.ticks;
            f.trace.append(String.format("  t=%5.1fs %s | bot %.1f,%.1f,%.1f hp=%.0f using=%s%n",
                    f.ticks / 20.0D, boss.simState(), f.bot.m_20185_(), f.bot.m_20186_(),
                    f.bot.m_20189_(), f.bot.m_21223_(), f.bot.m_6117_()));
        }
        // Every 20 ticks, the boss's stance toward the bot adds one second to that stance's
        // bucket, under "none yet" while there is none. A non-null fingerprint replaces the stored
        // one, so the report shows the last match seen.
        if (f.ticks % 20 == 0) {
            String stance = boss.brain().simStance(f.bot.m_20148_());
            f.stanceSecs.merge(stance == null ? "none yet" : stance, 1, Integer::sum);
            String print = boss.brain().simFingerprint(f.bot.m_20148_());
            if (print != null) {
                f.fingerprint = print;
            }
        }
    }

    /**
     * Maps the boss's attack names to report labels. Any name not listed is passed through
     * unchanged, so new attacks still show up in the report.
     */
    private static String prettyAttack(String attack) {
        return switch (attack) {
            case "BARRAGE" -> "Sword Barrage";
            case "WHIP" -> "Sword Whip";
            case "JUMP" -> "Jump in Battle";
            case "SLAM" -> "Slam";
            case "BLAST" -> "Mana Blast";
            case "BEAM_CHARGE", "BEAM_FIRE" -> "Mana Beam";
            case "DET_CHARGE" -> "Detonation charge";
            case "DETONATE" -> "Detonation fired";
            case "PORTAL" -> "Portal opened";
            case "ABSORB" -> "Portal swallowed a spell";
            case "SPIT" -> "Portal throw-back";
            default -> attack;
        };
    }

    /** Names the move or source behind a damage source for the report. */
    private static String label(DamageSource src) {
        // Checks run in a fixed order and the first match wins: the sword entity, then the whip
        // and slam damage types, then anything the boss caused or dealt directly. Boss mana damage
        // is named from the attack running when it lands, so a late hit takes the newer attack's
        // name. Any other living cause apart from the bot is filed as a raised ally under its
        // registry path.
        Fight f = cur;
        Entity direct = src.m_7640_();
        Entity cause = src.m_7639_();
        if (direct instanceof DracosisSwordEntity) {
            return "Sword Barrage";
        }
        if (src.m_276093_(DracosisBossEntity.WHIP_DAMAGE)) {
            return "Sword Whip";
        }
        if (src.m_276093_(DracosisBossEntity.SLAM_DAMAGE)) {
            return "Slam";
        }
        if (f != null && (cause == f.boss || direct == f.boss)) {
            String attack = f.boss.simAttackName();
            if (src.m_276093_(DracosisBossEntity.MANA_DAMAGE)) {
                return attack.startsWith("BEAM") ? "Mana Beam"
                        : (attack.startsWith("DET") ? "Detonation"
                        : (attack.equals("SPIT") ? "Portal throw-back" : "Mana Blast"));
            }
            return attack.equals("NONE") ? "Dracosis (" + src.m_19385_() + ")" : prettyAttack(attack);
        }
        if (f != null && cause == f.bot) {
            return "Self (own spell/explosion)";
        }
        if (cause instanceof LivingEntity le) {
            String type = ForgeRegistries.ENTITY_TYPES.getKey(le.m_6095_()).m_135815_();
            return "Raised ally: " + type;
        }
        return "Other: " + src.m_19385_();
    }

    /**
     * Records only during FIGHT. Damage to the bot is summed per label from label(). Damage to the
     * boss counts toward botDealt and botLanded only when the source's m_7639_ is the bot itself.
     * Both totals use AbsorbedDamage.total(event), not the event's amount.
     */
    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        Fight f = cur;
        if (!ENABLED || f == null || phase != Phase.FIGHT) {
            return;
        }
        if (event.getEntity() == f.bot) {
            // A bot whose off-hand holds no totem takes one into the main hand before a lethal hit.
            if (event.getAmount() >= f.bot.m_21223_() && !f.bot.m_21206_().m_150930_(Items.f_42747_)) {
                int totemSlot = find(f.bot, s -> s.m_150930_(Items.f_42747_));
                if (totemSlot >= 0) {
                    ready(f.bot, totemSlot);
                }
            }
            f.takenByMove.merge(label(event.getSource()),
                    (double) AbsorbedDamage.total(event), Double::sum);
        } else if (event.getEntity() == f.boss && event.getSource().m_7639_() == f.bot) {
            f.botDealt += (double) AbsorbedDamage.total(event);
            f.botLanded++;
        }
    }

    /**
     * Counts the bot's attack attempts on the boss during FIGHT. The report prints them against
     * botLanded from onDamage as hits landed out of attempts.
     */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        Fight f = cur;
        if (!ENABLED || f == null || phase != Phase.FIGHT) {
            return;
        }
        if (event.getEntity() == f.boss && event.getSource().m_7639_() == f.bot) {
            f.botAttempts++;
        }
    }

    /**
     * Unlike onDamage, this handler, onDeath and onTotem do not check the phase. Anything that
     * happens while cur is set is counted, including during the BOT wait.
     */
    @SubscribeEvent
    public static void onShield(ShieldBlockEvent event) {
        Fight f = cur;
        if (!ENABLED || f == null) {
            return;
        }
        if (event.getEntity() == f.bot) {
            f.shieldBlocks++;
        }
    }

    /**
     * Keeps the label of whatever killed the bot; the report shows "-" when the bot never died.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        Fight f = cur;
        if (!ENABLED || f == null) {
            return;
        }
        if (event.getEntity() == f.bot) {
            f.killingBlow = label(event.getSource());
        }
    }

    // ===== the challenger ===========================================================

    private static final int USE_SLOT = 7;
    /**
     * Both are hotbar indices. USE_SLOT 7 is where ready() swaps consumables, and wield() never
     * selects it. WIELD_SLOT 6 is where wield() swaps weapons taken from the main inventory.
     */
    private static final int WIELD_SLOT = 6;

    /**
     * Makes one decision per FIGHT tick. Movement inputs are zeroed first, so a branch that never
     * calls move() leaves the bot standing. consume() runs before any style logic and, when it
     * returns true, ends the tick early, skipping the feints and the slowdown at the end. A later
     * move() call replaces an earlier one, so a RANDOM feint overrides the style's own movement.
     */
    private static void drive(Fight f) {
        SimBot bot = f.bot;
        DracosisBossEntity boss = f.boss;
        bot.f_20900_ = 0.0F;      // movement input is set fresh every tick
        bot.f_20902_ = 0.0F;
        bot.m_6862_(false);
        bot.m_36324_().m_38705_(20);

        Style style = f.style();

        // Survival reflexes always come first, whatever the loadout is doing: eat,
        // potion up, re-totem.
        if (consume(f, bot, boss)) {
            return;
        }

        // The sporadic challenger picks a fresh sub-style (melee, ranged, caster or shield)
        // every 0.5-8.5 seconds, rarely the same one twice in a row.
        if (style == Style.RANDOM) {
            // The sub-style is rerolled when its time runs out; subUntil starts at 0, so the first
            // tick picks one. Each draw repeats the current style with 1/4 and then loops again
            // with 0.8, so the chance of ending on the same style is 0.05 / 0.8 = 6.25%. The hold
            // lasts 10 + nextInt(160) ticks with 30% odds, else 10 + nextInt(50), giving 10 to 169
            // ticks.
            if (f.ticks >= f.subUntil) {
                Style[] pool = {Style.MELEE, Style.RANGED, Style.CASTER, Style.SHIELD};
                Style next;
                do {
                    next = pool[RNG.nextInt(pool.length)];
                } while (next == f.sub && RNG.nextFloat() < 0.8F);
                f.sub = next;
                f.subUntil = f.ticks + 10 + RNG.nextInt(RNG.nextFloat() < 0.3F ? 160 : 50);
            }
            style = f.sub;
        }

        // Erratic footwork: a strafe direction that flips every couple of seconds (more
        // often when sporadic), plus short unpredictable feints.
        if (f.ticks >= f.strafeUntil) {
            // The strafe direction is a fresh coin toss every 5 to 39 ticks for RANDOM and every
            // 40 to 99 ticks otherwise. It checks f.style(), so a RANDOM bot keeps the fast timing
            // whatever sub-style it is in.
            f.strafeDir = RNG.nextBoolean() ? 1 : -1;
            f.strafeUntil = f.ticks + (f.style() == Style.RANDOM
                    ? 5 + RNG.nextInt(35) : 40 + RNG.nextInt(60));
        }

        // target is the centre of the boss's bounding box. to is the horizontal unit vector toward
        // the boss, falling back to +Z when the two are within 1.0E-4 of each other. side is to
        // turned a quarter turn, with the sign of strafeDir: to (1,0,0) with strafeDir 1 gives
        // side (0,0,1).
        Vec3 target = boss.m_20191_().m_82399_();
        Vec3 to = new Vec3(boss.m_20185_() - bot.m_20185_(), 0.0D, boss.m_20189_() - bot.m_20189_());
        double dist = to.m_82553_();
        to = dist < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : to.m_82490_(1.0D / dist);
        // Strafe direction perpendicular to the boss.
        Vec3 side = new Vec3(-to.f_82481_, 0.0D, to.f_82479_).m_82490_(f.strafeDir);

        // Reach is measured from the eyes to the boss's hitbox; the boss only counts as
        // hidden while teleporting and submerged.
        double reach = reachTo(bot, boss);
        // visible is false only when the boss is both teleporting and submerged. Either condition
        // alone still lets the bot shoot, whip or cast.
        boolean visible = !boss.isTeleporting() || !boss.isSubmerged();
        switch (style) {
            case MELEE -> {
                stopUsing(bot);
                aim(bot, target, 0.0D);
                // Out of reach means the eye-to-hitbox gap exceeds reach(bot) - 0.3, which is 2.5
                // with an entity reach of 3.0. A whip lash needs all of these: more than 5 blocks
                // of centre distance, no more than 14 blocks of gap, the cooldown passed, line of
                // sight, visibility and the whip in hand. A successful lash waits 30 ticks, a
                // failed one 10. Otherwise the best melee weapon is held while the bot sprints in.
                if (reach > reach(bot) - 0.3) {
                    if (dist > 5.0 && reach <= 14.0 && f.ticks >= f.nextWhip
                            && bot.m_142582_(boss) && visible
                            && wield(bot, ModItems.FROG_WHIP.get())) {
                        // The Frog Whip is a right-click tongue lash, not a weapon press.
                        boolean ok = bot.m_21205_().m_41682_(bot.m_9236_(), bot,
                                InteractionHand.MAIN_HAND)
                                .m_19089_().m_19077_();
                        bot.m_6674_(InteractionHand.MAIN_HAND);
                        f.nextWhip = f.ticks + (ok ? 30 : 10);
                        if (ok) {
                            f.used.merge("Frog Whip lash", 1, Integer::sum);
                        }
                    } else {
                        wield(bot, meleeWeapon(bot, boss));
                    }
                    move(bot, to, true);
                    if (dist > 6.0 && bot.m_20096_()) {
                        bot.m_6862_(true);
                    }
                } else {
                    // In reach: best melee weapon in hand, jump and swing for crits.
                    wield(bot, meleeWeapon(bot, boss));
                    swingCrit(f, bot, boss);
                }
            }
            case RANGED -> {
                // Pick a weapon by distance: Iron Bow far out, Great Bow at range, now and
                // then the trident, crossbows in the middle, the Amethyst Bow up close.
                // Fires only with a clear line.
                Item held = bot.m_21205_().m_41720_();
                // A ranged weapon already being drawn is kept. The one exception is the Iron Bow,
                // which is dropped once the boss is closer than 14 blocks. A loaded crossbow is
                // also kept. Only when neither applies is a new weapon chosen.
                boolean committed = bot.m_6117_()
                        && isRangedWeapon(held)
                        && (held instanceof IronBowItem
                                ? dist >= 14.0 : true);
                boolean loaded = held instanceof CrossbowItem
                        && CrossbowItem.m_40932_(bot.m_21205_());
                if (!committed && !loaded) {
                    // Weapon tiers by centre distance: the Iron Bow from 28 if carried, the Great
                    // Bow from 18, a 2% per-tick trident roll from 10, a crossbow from 12, and
                    // otherwise the Amethyst Bow or the Great Bow. The crossbow alternates in
                    // 100-tick blocks: tick 250 gives 2 (even), so the plain crossbow; tick 350
                    // gives 3 (odd), so the Acid Crossbow if carried. Between 10 and 12, a failed
                    // trident roll falls through to the close-range bow.
                    Item pick;
                    if (dist >= 28.0 && has(bot, ModItems.IRON_BOW.get())) {
                        pick = ModItems.IRON_BOW.get();
                    } else if (dist >= 18.0) {
                        pick = ModItems.GREAT_BOW.get();
                    } else if (dist >= 10.0 && has(bot, Items.f_42713_) && RNG.nextFloat() < 0.02F) {
                        pick = Items.f_42713_;
                    } else if (dist >= 12.0 && has(bot, Items.f_42717_)) {
                        // Alternate with the Acid Crossbow every 5 seconds.
                        pick = (f.ticks / 100 % 2 != 0)
                                && has(bot, ModItems.ACID_CROSSBOW.get())
                                ? ModItems.ACID_CROSSBOW.get()
                                : Items.f_42717_;
                    } else {
                        pick = has(bot, ModItems.AMETHYST_BOW.get())
                                ? ModItems.AMETHYST_BOW.get()
                                : ModItems.GREAT_BOW.get();
                    }
                    wield(bot, pick);
                }
                ItemStack w = bot.m_21205_();
                boolean wLoaded = w.m_41720_() instanceof CrossbowItem
                        && CrossbowItem.m_40932_(w);
                // Too close with nothing loaded: back off and jump away.
                if (dist < 10.0 && !wLoaded) {
                    // The retreat direction is the reverse of to plus 0.4 of side, renormalised,
                    // so the bot backs off on a diagonal. The break skips aiming and firing for
                    // this tick.
                    stopUsing(bot);
                    aim(bot, target, 0.0D);
                    move(bot, to.m_82490_(-1.0D).m_82549_(side.m_82490_(0.4D)).m_82541_(), true);
                    if (bot.m_20096_()) {
                        bot.m_6862_(true);
                    }
                    break;
                }
                // Beyond 26 blocks the bot closes in, otherwise it circles. This move is made
                // after any shot, without sprint.
                Vec3 dir = dist > 26.0D ? to : side;
                // Aim with this weapon's own arc, then fire when the draw is done and the
                // shot is clear.
                double speed = w.m_150930_(ModItems.GREAT_BOW.get()) ? 4.5D
                        : (w.m_150930_(Items.f_42713_) ? 2.3D : 2.9D);
                // Assumed average projectile speeds per tick feed arrowDrop: 4.5 for the Great
                // Bow, 2.3 for the trident and 2.9 for everything else. At 20 blocks with 2.9, t
                // is about 6.9 ticks and the aim point rises 0.025 * 6.9² + 0.2, about 1.39
                // blocks.
                aim(bot, target, arrowDrop(dist, speed));
                // Only shoot when the boss is visible and in line of sight.
                boolean clear = visible && bot.m_142582_(boss);
                // Crossbow cycle: when loaded and the shot is clear it fires, counting only a
                // successful use. When not loaded it starts using the crossbow and releases once
                // the use time reaches the value of m_40939_ for the stack plus one. A loaded
                // crossbow with no clear line simply stays loaded.
                if (w.m_41720_() instanceof CrossbowItem) {
                    if (wLoaded) {
                        if (clear && w.m_41682_(bot.m_9236_(), bot,
                                InteractionHand.MAIN_HAND)
                                .m_19089_().m_19077_()) {
                            f.arrowsFired++;
                        }
                    } else if (!bot.m_6117_()) {
                        bot.m_6672_(InteractionHand.MAIN_HAND);
                    } else if (bot.m_21252_()
                            >= CrossbowItem.m_40939_(w) + 1) {
                        bot.m_21253_();
                    }
                } else if (isRangedWeapon(w.m_41720_())) {
                    // Draw until the power bar is full, then wait for a clear shot.
                    int release = w.m_150930_(ModItems.GREAT_BOW.get()) ? 27
                            : (w.m_150930_(ModItems.IRON_BOW.get()) ? 102
                            : (w.m_150930_(Items.f_42713_) ? 12 : 22));
                    // Release thresholds in use ticks are 27 for the Great Bow, 102 for the Iron
                    // Bow, 12 for the trident and 22 for any other bow. Without a clear shot the
                    // draw is held past the threshold until one opens. Each release counts as one
                    // arrow, trident throws included.
                    if (!bot.m_6117_()) {
                        bot.m_6672_(InteractionHand.MAIN_HAND);
                    } else if (bot.m_21252_() >= release && clear) {
                        bot.m_21253_();
                        f.arrowsFired++;
                    }
                }
                move(bot, dir, false);
            }
            case CASTER -> {
                // Holding anything other than a wand switches to the sword. tryWands() later
                // wields whichever wand it tries.
                if (!isWand(bot.m_21205_().m_41720_())) {
                    wield(bot, ModItems.CURSED_SWORD.get());
                }
                stopUsing(bot);
                aim(bot, target, 0.0D);
                // Keep between 8 and 16 blocks and circle.
                Vec3 dir = dist < 8.0 ? to.m_82490_(-1.0D).m_82549_(side.m_82490_(0.5D)).m_82541_()
                        : (dist > 16.0 ? to : side);
                // Under 8 blocks the bot backs off on a diagonal with a 0.5 side lean and sprint
                // requested. Over 16 it approaches, and in between it strafes.
                move(bot, dir, dist < 8.0);
                // At most every 10 ticks with a clear view: a tome spell, else a wand.
                if (f.ticks - f.lastCast >= 10 && visible && bot.m_142582_(boss)) {
                    // tryCast() sets lastCast to the current tick on success, so an unchanged
                    // value means no tome spell went off and a wand is tried instead. lastCast
                    // starts at -100, so the first clear tick may cast.
                    tryCast(f, bot);
                    if (f.lastCast != f.ticks) {
                        tryWands(f, bot, boss);
                    }
                }
            }
            case SHIELD -> {
                // Always holds hotbar 0. busy is true while the boss reports any attack other than
                // NONE, or is teleporting. In reach, the bot attacks only when not busy and
                // m_36403_(0.5F) is at least 0.95. Otherwise it starts using the off-hand item,
                // and it strafes in either case. Beyond 7 blocks it sprints in. Between reach and
                // 7 blocks it walks in with the off-hand item in use.
                hold(bot, 0);
                aim(bot, target, 0.0D);
                boolean busy = !"NONE".equals(boss.simAttackName()) || boss.isTeleporting();
                float strength = bot.m_36403_(0.5F);
                if (reach <= reach(bot)) {
                    if (!busy && strength >= 0.95F) {
                        stopUsing(bot);
                        bot.m_5706_(boss);
                        bot.m_6674_(InteractionHand.MAIN_HAND);
                        f.swings++;
                    } else if (!bot.m_6117_()) {
                        bot.m_6672_(InteractionHand.OFF_HAND);
                    }
                    move(bot, side, false);
                } else if (dist > 7.0) {
                    stopUsing(bot);
                    move(bot, to, true);
                } else {
                    if (!bot.m_6117_()) {
                        bot.m_6672_(InteractionHand.OFF_HAND);
                    }
                    move(bot, to, false);
                }
            }
        }
        // The sporadic challenger also dashes off-script now and then for an unpredictable
        // moment: a short unrelated direction he had no intention of moving.
        if (f.style() == Style.RANDOM) {
            // Feints apply only to the real RANDOM style. With no feint running, each tick has a
            // 3% chance to start one lasting 5 to 15 ticks in a random horizontal direction. While
            // it runs, its move() replaces the style's movement, and a coin toss decides sprint
            // each tick. There is also a 4% chance per tick of a jump while m_20096_ holds.
            if (f.ticks >= f.feintUntil && RNG.nextFloat() < 0.03F) {
                f.feintUntil = f.ticks + 5 + RNG.nextInt(11);
                double angle = RNG.nextDouble() * 2.0D * Math.PI;
                f.feintDir = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            }
            if (f.ticks < f.feintUntil) {
                move(bot, f.feintDir, RNG.nextBoolean());
            }
            if (bot.m_20096_() && RNG.nextFloat() < 0.04F) {
                bot.m_6862_(true);
            }
        }
        // Any item in use cuts both movement inputs to 20% and drops sprint. This is applied after
        // all other movement for the tick has been set.
        if (bot.m_6117_()) {
            bot.f_20900_ *= 0.2F;
            bot.f_20902_ *= 0.2F;
            bot.m_6858_(false);
        }
    }

    // ===== consumables ==============================================================

    private static int find(SimBot bot, Predicate<ItemStack> what) {
        // Searches only the main inventory, from index 9, so hotbar stacks, including whatever
        // sits in USE_SLOT, are never returned. The first matching slot wins, and -1 means none.
        List<ItemStack> items = bot.m_150109_().f_35974_;
        for (int i = 9; i < items.size(); i++) {
            if (!items.get(i).m_41619_() && what.test(items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches both the item and the exact Potion reference, so splash and drinkable stacks of the
     * same potion type are told apart.
     */
    private static Predicate<ItemStack> potionOf(Item item, Potion type) {
        return s -> s.m_150930_(item) && PotionUtils.m_43579_(s) == type;
    }

    /** Swaps a stack into the use slot (hotbar 7) and selects it. */
    private static void ready(SimBot bot, int from) {
        // Swaps rather than copies: the stack that was in hotbar 7 moves into the source slot, so
        // consumables cycle through USE_SLOT without being lost. Any use in progress is stopped
        // first because the selection changes.
        stopUsing(bot);
        List<ItemStack> items = bot.m_150109_().f_35974_;
        ItemStack tmp = items.get(USE_SLOT);
        items.set(USE_SLOT, items.get(from));
        items.set(from, tmp);
        bot.m_150109_().f_35977_ = USE_SLOT;
    }

    /** One consumable at a time, whatever the phase: survival first. */
    private static boolean consume(Fight f, SimBot bot, DracosisBossEntity boss) {
        // While drinking or eating, back away from the boss.
        Vec3 away = new Vec3(bot.m_20185_() - boss.m_20185_(), 0.0D,
                bot.m_20189_() - boss.m_20189_());
        // Priorities, first match wins: keep backing off while a consumable in USE_SLOT is in use,
        // and refill an empty off-hand with a totem (this happens even during the cooldown). After
        // the cooldown: splash healing at 8 health or less, then an apple at 10 or less with
        // m_6103_ at 0, then missing-effect refills, then mana. away falls back to -Z when the bot
        // stands on the boss.
        away = away.m_82556_() < 1.0E-4 ? new Vec3(0.0D, 0.0D, -1.0D) : away.m_82541_();
        // Eating/drinking already? Walk away.
        if (bot.m_6117_() && bot.m_150109_().f_35977_ == USE_SLOT) {
            aim(bot, boss.m_20191_().m_82399_(), 0.0D);
            move(bot, away, false);
            return true;
        }
        // Totem always stays in the off-hand.
        if (bot.m_21206_().m_41619_()) {
            int totemSlot = find(bot, s -> s.m_150930_(Items.f_42747_));
            if (totemSlot >= 0) {
                bot.m_8061_(EquipmentSlot.OFFHAND, bot.m_150109_().f_35974_.get(totemSlot));
                bot.m_150109_().f_35974_.set(totemSlot, ItemStack.f_41583_);
                f.used.merge("totem re-equipped", 1, Integer::sum);
            }
        }
        // Everything below waits for nextConsume, which each started consumable sets 10 ticks
        // ahead.
        if (f.ticks < f.nextConsume) {
            return false;
        }
        float hp = bot.m_21223_();
        int potionSlot;
        // Panic potion: at 4 hearts or less, splash Healing II at his own feet.
        if (hp <= 8.0F && (potionSlot = find(bot, potionOf(Items.f_42736_,
                Potions.f_43581_))) >= 0) {
            // Pitch is pointed straight down for the throw and restored right after, so the bot's
            // aim for the rest of the tick is unchanged. The throw is counted and the cooldown set
            // whether or not the use call succeeded.
            ready(bot, potionSlot);
            float pitch = bot.m_146909_();
            bot.m_146926_(90.0F);      // straight down at his own feet
            bot.m_21205_().m_41682_(bot.m_9236_(), bot,
                    InteractionHand.MAIN_HAND);
            bot.m_146926_(pitch);
            f.used.merge("Splash Healing II", 1, Integer::sum);
            f.nextConsume = f.ticks + 10;
            return true;
        }
        // Emergency eat: at 5 hearts or less with no absorption left, a golden apple.
        if (hp <= 10.0F && bot.m_6103_() <= 0.0F) {
            // Prefers the enchanted apple and falls back to the plain one. If eating does not
            // start, startConsume returns false and the buff checks below are skipped this tick.
            int appleSlot = find(bot, s -> s.m_150930_(Items.f_42437_));
            String what = "Enchanted Golden Apple";
            if (appleSlot < 0) {
                appleSlot = find(bot, s -> s.m_150930_(Items.f_42436_));
                what = "Golden Apple";
            }
            if (appleSlot >= 0) {
                return startConsume(f, bot, appleSlot, what);
            }
        }
        // Standing buffs, drunk whenever the effect is gone.
        if (!bot.m_21023_(MobEffects.f_19600_)) {
            // Strength and Swiftness are refilled whenever their effect is gone; Regeneration only
            // while health is below 14.
            int i = find(bot, potionOf(Items.f_42589_, Potions.f_43592_));
            if (i >= 0) {
                return startConsume(f, bot, i, "Strength II");
            }
        }
        if (hp < 14.0F && !bot.m_21023_(MobEffects.f_19605_)) {
            int i = find(bot, potionOf(Items.f_42589_, Potions.f_43589_));
            if (i >= 0) {
                return startConsume(f, bot, i, "Regeneration II");
            }
        }
        if (!bot.m_21023_(MobEffects.f_19596_)) {
            int i = find(bot, potionOf(Items.f_42589_, Potions.f_43614_));
            if (i >= 0) {
                return startConsume(f, bot, i, "Swiftness II");
            }
        }
        // Mana Potion III when the pool is dry (spell-hungry styles only have it to hand).
        boolean lowMana = bot.getCapability(ManaCapabilityProvider.MANA)
                .map(c -> c.getMana() < c.getMaxMana() * 0.25).orElse(false);
        // The threshold is a quarter of the maximum, so with the 108 pool, mana below 27. A bot
        // without the capability counts as not low.
        if (lowMana) {
            int i = find(bot, s -> s.m_150930_(ModItems.MANA_POTION_III.get()));
            if (i >= 0) {
                return startConsume(f, bot, i, "Mana Potion III");
            }
        }
        return false;
    }

    /**
     * Swaps the stack into USE_SLOT and starts using it. If no use starts, the swap stays, but
     * nothing is counted and no cooldown is set, so the next tick can try again.
     */
    private static boolean startConsume(Fight f, SimBot bot, int slot, String what) {
        ready(bot, slot);
        bot.m_6672_(InteractionHand.MAIN_HAND);
        if (!bot.m_6117_()) {
            return false;     // nothing started; let the fight logic run this tick
        }
        f.used.merge(what, 1, Integer::sum);
        // At most one new consumable every 10 ticks.
        f.nextConsume = f.ticks + 10;
        return true;
    }

    /**
     * Counts every totem use by the bot while cur is set. The report prints it next to supplies
     * used.
     */
    @SubscribeEvent
    public static void onTotem(LivingUseTotemEvent event) {
        Fight f = cur;
        if (!ENABLED || f == null) {
            return;
        }
        if (event.getEntity() == f.bot) {
            f.totemPops++;
        }
    }

    // ===== world interaction ======================================================

    /** Attack reach minus a small safety margin. */
    private static double reach(SimBot bot) {
        // With an entity reach of 3.0 this returns 2.8. MELEE closes in until the gap is 0.3 below
        // that value, SHIELD attacks at or under it, and swingCrit() keeps stepping in while the
        // gap is above 1.8.
        return bot.getEntityReach() - 0.2;
    }

    /**
     * A player attack: jump when the swing is charged, strike while falling (a critical
     * hit needs a falling player), and keep closing in when out of reach.
     */
    private static void swingCrit(Fight f, SimBot bot, DracosisBossEntity boss) {
        // With m_36403_(0.5F) at 0.9 or more the bot jumps from the ground, and it strikes only
        // while airborne with downward velocity. Below 0.9 it waits. It keeps moving toward the
        // boss without sprint while the reach gap exceeds reach(bot) - 1.0.
        float strength = bot.m_36403_(0.5F);
        if (strength >= 0.9F && bot.m_20096_()) {
            bot.m_6862_(true);
        } else if (strength >= 0.9F && !bot.m_20096_() && bot.m_20184_().f_82480_ < 0.0) {
            bot.m_6858_(false);
            bot.m_5706_(boss);
            bot.m_6674_(InteractionHand.MAIN_HAND);
            f.swings++;
        }
        Vec3 to = new Vec3(boss.m_20185_() - bot.m_20185_(), 0.0D,
                boss.m_20189_() - bot.m_20189_());
        if (to.m_82556_() > 1.0E-6 && reachTo(bot, boss) > reach(bot) - 1.0) {
            move(bot, to.m_82541_(), false);
        }
    }

    /** The battleaxe until the boss has Eternal Burn, then the dagger if he is buffed, else the sword. */
    private static Item meleeWeapon(SimBot bot, DracosisBossEntity boss) {
        // The dagger test checks m_19486_ on the type of each of the boss's active effects. The
        // sword is the fallback even when the battleaxe is missing.
        if (has(bot, ModItems.ELEMENTAL_BATTLEAXE.get())
                && !ElementalBattleaxeEvents.hasEternalBurn(boss)) {
            return ModItems.ELEMENTAL_BATTLEAXE.get();
        }
        boolean buffed = boss.m_21220_().stream()
                .anyMatch(e -> e.m_19544_().m_19486_());
        if (buffed && has(bot, ModItems.AMETHYST_DAGGER.get())) {
            return ModItems.AMETHYST_DAGGER.get();
        }
        return ModItems.CURSED_SWORD.get();
    }

    /**
     * Scans the whole main list, hotbar included, but not the armour or off-hand slots.
     */
    private static boolean has(SimBot bot, Item item) {
        for (ItemStack st : bot.m_150109_().f_35974_) {
            if (st.m_150930_(item)) {
                return true;
            }
        }
        return false;
    }

    /** Get an item into the hand; returns whether it is held. */
    private static boolean wield(SimBot bot, Item item) {
        // Returns at once when the selected stack already matches, so a draw or charge in progress
        // is never interrupted. Next it selects a matching hotbar slot, skipping USE_SLOT. Failing
        // that, it swaps the first match from the main inventory into WIELD_SLOT; for example, a
        // trident in the last slot trades places with whatever hotbar 6 held. A match sitting in
        // USE_SLOT is counted by has() but cannot be wielded.
        Inventory inv = bot.m_150109_();
        if (inv.m_36056_().m_150930_(item)) {
            return true;
        }
        for (int i = 0; i < 9; i++) {
            if (i == USE_SLOT) {
                continue;    // hotbar 7 is reserved for consumables
            }
            if (inv.f_35974_.get(i).m_150930_(item)) {
                stopUsing(bot);
                inv.f_35977_ = i;
                return true;
            }
        }
        for (int i = 9; i < inv.f_35974_.size(); i++) {
            if (inv.f_35974_.get(i).m_150930_(item)) {
                stopUsing(bot);
                ItemStack tmp = inv.f_35974_.get(WIELD_SLOT);
                inv.f_35974_.set(WIELD_SLOT, inv.f_35974_.get(i));
                inv.f_35974_.set(i, tmp);
                inv.f_35977_ = WIELD_SLOT;
                return true;
            }
        }
        return false;
    }

    /**
     * The trident is matched by identity; any item extending BowItem or CrossbowItem also counts.
     */
    private static boolean isRangedWeapon(Item i) {
        return i instanceof BowItem || i instanceof CrossbowItem
                || i == Items.f_42713_;
    }

    /**
     * Exactly the six wands CASTER carries; holding any of them stops the CASTER branch from
     * switching to the sword.
     */
    private static boolean isWand(Item i) {
        return i == ModItems.FIRE_WILD_MAGIC_WAND.get()
                || i == ModItems.LIGHTNING_WILD_MAGIC_WAND.get()
                || i == ModItems.POWDER_KEG_WAND.get()
                || i == ModItems.WAND_OF_THE_UNDEAD_LEGION.get()
                || i == ModItems.HOGLIN_STAMPEDE_WAND.get()
                || i == ModItems.HELLFORGED_WAND.get();
    }

    /** Tries the wands in priority order with synthetic right-clicks; the first that works is used. */
    private static void tryWands(Fight f, SimBot bot, DracosisBossEntity boss) {
        // Throttled to one attempt every 5 ticks, and the throttle is set even when no wand works.
        // Without the mana capability, mana reads 0 and the maximum reads 1. With 20 of 108 mana,
        // 20 < 32.4, so the Hellforged Wand goes first if health is above 14. The first wand that
        // is carried, can be wielded and returns a successful use is swung, counted under its
        // display name, and ends the call. If none works, the last wand wielded stays in hand.
        if (f.ticks < f.nextWand) {
            return;
        }
        // At most one wand attempt every 5 ticks.
        f.nextWand = f.ticks + 5;
        int mana = bot.getCapability(ManaCapabilityProvider.MANA).map(c -> c.getMana()).orElse(0);
        int max = bot.getCapability(ManaCapabilityProvider.MANA).map(c -> c.getMaxMana()).orElse(1);
        // Priority: the Hellforged Wand when mana is low and health is high, the Undead
        // Legion as the staple, Hoglins only within 22 blocks, then the Powder Keg and the
        // Wild Magic wands.
        List<Item> order = new ArrayList<>();
        if (mana < max * 0.3 && bot.m_21223_() > 14.0F) {
            order.add(ModItems.HELLFORGED_WAND.get());
        }
        order.add(ModItems.WAND_OF_THE_UNDEAD_LEGION.get());
        if (bot.m_20270_(boss) <= 22.0F) {
            order.add(ModItems.HOGLIN_STAMPEDE_WAND.get());
        }
        order.add(ModItems.POWDER_KEG_WAND.get());
        order.add(ModItems.FIRE_WILD_MAGIC_WAND.get());
        order.add(ModItems.LIGHTNING_WILD_MAGIC_WAND.get());
        for (Item wand : order) {
            if (has(bot, wand) && wield(bot, wand)
                    && bot.m_21205_().m_41682_(bot.m_9236_(), bot,
                            InteractionHand.MAIN_HAND)
                            .m_19089_().m_19077_()) {
                bot.m_6674_(InteractionHand.MAIN_HAND);
                f.spellsCast++;
                f.lastCast = f.ticks;
                f.used.merge(bot.m_21205_().m_41786_().getString(), 1, Integer::sum);
                return;
            }
        }
    }

    /**
     * Selects each learned spell in turn by writing SelectedSpell, then casts it through castTome.
     * Success is judged by the global counters in ManaEvents and CastHooks changing. The first
     * spell that spends mana or registers a cast wins and stays selected; if none does,
     * SelectedSpell is left at the last index. 8 is the NBT tag type for strings.
     */
    private static void tryCast(Fight f, SimBot bot) {
        ItemStack book = SpellBookSlot.get(bot);
        if (book.m_41619_()) {
            return;
        }
        int n = book.m_41784_().m_128437_("LearnedSpells", 8).size();
        for (int i = 0; i < n; i++) {
            book.m_41784_().m_128405_("SelectedSpell", i);
            // A cast counts if it spent mana or registered as a successful cast.
            long manaBefore = ManaEvents.useManaCalls();
            long castsBefore = CastHooks.successfulCasts();
            CastSpellBookSlotPacket.castTome(bot.m_9236_(), bot, book);
            if (ManaEvents.useManaCalls() != manaBefore
                    || CastHooks.successfulCasts()
                            != castsBefore) {
                f.spellsCast++;
                f.lastCast = f.ticks;
                return;
            }
        }
    }

    /**
     * Distance from the eye to the nearest point of the box, worked out one axis at a time; each
     * term is zero while the eye lies between the box's min and max on that axis. An eye at x 10,
     * with the box spanning 12 to 14 and the eye inside it on y and z, gives 2.
     */
    private static double reachTo(Player p, Entity e) {
        Vec3 eye = p.m_146892_();
        AABB b = e.m_20191_();
        double dx = Math.max(Math.max(b.f_82288_ - eye.f_82479_, 0.0D), eye.f_82479_ - b.f_82291_);
        double dy = Math.max(Math.max(b.f_82289_ - eye.f_82480_, 0.0D), eye.f_82480_ - b.f_82292_);
        double dz = Math.max(Math.max(b.f_82290_ - eye.f_82481_, 0.0D), eye.f_82481_ - b.f_82293_);
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Aim-height correction for arrow drop (gravity 0.05 per tick squared) plus a fixed 0.2. */
    private static double arrowDrop(double dist, double avgSpeed) {
        // t is an estimate in ticks, and 0.025 is half of the 0.05 gravity, as in the ½gt² drop
        // formula. At 30 blocks with speed 4.5, t is about 6.67 and the lift is about 1.31.
        double t = dist / avgSpeed;
        return 0.025D * t * t + 0.2D;
    }

    /**
     * Turns the bot toward target raised by drop. Yaw is atan2(dz, dx) in degrees minus 90, so a
     * target straight along +Z gives 90 - 90 = 0. Pitch is the negative elevation, so a target
     * above the eye gives a negative pitch. The same yaw is also passed to m_5616_ and m_5618_.
     */
    private static void aim(SimBot bot, Vec3 target, double drop) {
        Vec3 eye = bot.m_146892_();
        double dx = target.f_82479_ - eye.f_82479_;
        double dy = (target.f_82480_ + drop) - eye.f_82480_;
        double dz = target.f_82481_ - eye.f_82481_;
        double h = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        float pitch = (float) -(Math.atan2(dy, h) * 180.0D / Math.PI);
        bot.m_146922_(yaw);
        bot.m_146926_(pitch);
        bot.m_5616_(yaw);
        bot.m_5618_(yaw);
    }

    /** World-direction input to the pressed-key fields the travel controller reads. */
    private static void move(SimBot bot, Vec3 d, boolean sprint) {
        // Projects a world direction onto forward and sideways inputs relative to the bot's
        // current yaw, so aim() must run first in the tick. At yaw 0, d (0,0,1) gives forward 1
        // and sideways 0, while d (1,0,0) gives forward 0 and sideways 1. Sprint is set only when
        // asked for and the forward share exceeds 0.5, so pure strafing never sprints.
        double radians = bot.m_146908_() * Math.PI / 180.0D;
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        bot.f_20902_ = (float) (-d.f_82479_ * sin + d.f_82481_ * cos);
        bot.f_20900_ = (float) (d.f_82479_ * cos + d.f_82481_ * sin);
        bot.m_6858_(sprint && bot.f_20902_ > 0.5F);
    }

    /**
     * Changes the selected hotbar slot only when it differs, stopping any use first. Repeated
     * calls therefore leave an ongoing off-hand use in place.
     */
    private static void hold(SimBot bot, int slot) {
        if (bot.m_150109_().f_35977_ != slot) {
            stopUsing(bot);
            bot.m_150109_().f_35977_ = slot;
        }
    }

    /**
     * Calls m_5810_ only while an item is in use; an idle bot is left as it is.
     */
    private static void stopUsing(SimBot bot) {
        if (bot.m_6117_()) {
            bot.m_5810_();
        }
    }

    // ===== memory inspection ========================================================

    private static String memorySummary() {
        // Builds the indented memory block for one fight from DracosisMemoryStore rows whose keys
        // start with the bot's scope. eff rows with exactly two |-separated parts print uses and
        // average damage v[1] / v[0]; for example, {4, 30} prints 4 uses / 7.5 avg dmg. Sections
        // with no data are left out, except the stance line and the long-fight count, which always
        // print.
        DracosisMemoryStore s = DracosisMemoryStore.get();
        String scope = "opp:player:" + BOT_ID + "|";
        StringBuilder b = new StringBuilder();
        b.append(String.format("      memory: %d rows total, %d strategy fingerprints%n",
                s.rowsStartingWith("").size(), s.fingerprintsView().size()));
        Map<String, double[]> rows = s.rowsStartingWith(scope);
        StringBuilder eff = new StringBuilder();
        for (Map.Entry<String, double[]> e : rows.entrySet()) {
            String k = e.getKey().substring(scope.length());
            if (k.startsWith("eff|") && k.split("\\|").length == 2) {
                double[] v = e.getValue();
                eff.append(String.format(" %s %.0f uses / %.1f avg dmg;",
                        k.substring(4), v[0], v[0] > 0 ? v[1] / v[0] : 0.0));
            }
        }
        if (eff.length() > 0) {
            b.append("      his move value vs you (real dmg per use):").append(eff).append(System.lineSeparator());
        }
        double[] keep = s.stat(scope + "stance|KEEP", 3);
        double[] close = s.stat(scope + "stance|CLOSE", 3);
        b.append(String.format("      stance record: KEEP %.0fs (took %.0f / dealt %.0f), CLOSE %.0fs (took %.0f / dealt %.0f)%n",
                keep[0], keep[1], keep[2], close[0], close[1], close[2]));
        double[] det = s.stat(scope + "detrisk", 4);
        if (det[0] > 0) {
            b.append(String.format("      detonation risk: %.0f charges, %.0f broken%n", det[0], det[1]));
        }
        StringBuilder threats = new StringBuilder();
        // Only these delivery names and the MAGIC class are read; any other threat keys in the
        // store are not shown.
        for (String d : new String[]{"MELEE", "RANGED", "AREA", "EXPLOSION", "DOT"}) {
            double[] v = s.stat(scope + "threat|delivery:" + d, 2);
            if (v[0] > 0) {
                threats.append(String.format(" %s %.0f hits/%.0f dmg;", d, v[0], v[1]));
            }
        }
        double[] mag = s.stat(scope + "threat|class:MAGIC", 2);
        if (mag[0] > 0) {
            threats.append(String.format(" MAGIC %.0f hits/%.0f dmg;", mag[0], mag[1]));
        }
        if (threats.length() > 0) {
            b.append("      threats he has filed on you:").append(threats).append(System.lineSeparator());
        }
        StringBuilder cues = new StringBuilder();
        for (Map.Entry<String, double[]> e : rows.entrySet()) {
            String k = e.getKey().substring(scope.length());
            if (k.startsWith("cue|")) {
                cues.append(' ').append(k.substring(4)).append(String.format(" x%.0f;", e.getValue()[0]));
            }
        }
        if (cues.length() > 0) {
            b.append("      tells he reads on you:").append(cues).append(System.lineSeparator());
        }
        StringBuilder ops = new StringBuilder();
        for (String o : new String[]{"EAT", "DRAW", "CAST", "GUARD", "OPEN"}) {
            double[] v = s.stat(scope + "opening|" + o, 2);
            if (v[0] > 0) {
                ops.append(String.format(" %s %.0f attacks / %.1f avg dmg;", o, v[0], v[1] / v[0]));
            }
        }
        if (ops.length() > 0) {
            b.append("      openings (his attacks by what you were doing):").append(ops).append(System.lineSeparator());
        }
        StringBuilder learned = new StringBuilder();
        for (String m : new String[]{"CHASE", "DODGE", "DODGE_IN", "DODGE_LEFT", "DODGE_RIGHT", "PORTAL"}) {
            double[] v = s.stat(scope + "move|" + m, 3);
            if (v[0] > 0) {
                learned.append(String.format(" %s %.0f/%.0f worked;", m, v[1], v[0]));
            }
        }
        if (learned.length() > 0) {
            b.append("      tactics:").append(learned).append(System.lineSeparator());
        }
        b.append(String.format("      long fights he remembers vs you: %.0f%n",
                s.stat(scope + "meta|slow", 1)[0]));
        return b.toString();
    }

    // ===== report =================================================================

    private static void writeReport(MinecraftServer server, boolean finished) {
        // Rebuilds the whole report from results on every call and overwrites
        // dracosis_sim_report.txt and dracosis_sim_trace.txt in the game directory. The damage
        // share is measured against a fixed 10370, so a botDealt of 5185 prints 50.0%. An
        // IOException is logged and the run continues, and the next call writes everything again.
        StringBuilder b = new StringBuilder();
        String nl = System.lineSeparator();
        b.append("DRACOSIS FIGHT SIMULATION - clean-slate memory, ")
                .append(finished ? "COMPLETE" : "in progress")
                .append(" (").append(results.size()).append('/').append(totalFights()).append(" fights)").append(nl);
        b.append("Challenger: one player (same UUID every fight), full Hellforged armor with Extended ")
                .append("Protection/Unbreaking/Mending/Thorns V (+Feather Falling V etc.), Cursed Sword ")
                .append("Sharpness V + Fire Aspect V + Sweeping V, Great Bow Power V + Flame V + Punch V + ")
                .append("Infinity. Ranged also: Iron Bow, Amethyst Bow, Crossbow + Acid Crossbow (Quick Charge III, ")
                .append("Multishot), Trident (Loyalty III, Impaling V). Melee also: Elemental Battleaxe, ")
                .append("Amethyst Dagger, Frog Whip. Caster: Fire Tome (Bomb/Shrapnel/Flamethrower/Fire Bolt) + ")
                .append("Fire and Lightning Wild Magic Wands, Powder Keg Wand, Wand of the Undead Legion, ")
                .append("Hoglin Stampede Wand, Hellforged Wand; 108 max mana. Random carries a mix of all of it ")
                .append("and switches every 0.5-8.5s with erratic footwork. shield for shield/random. Difficulty ")
                .append("Normal. Fresh full-HP Dracosis each fight; his memory carries over. No time cap: a fight ")
                .append("ends when one dies (60 min hang guard only). Survival prep: Strength II + Swiftness II ")
                .append("+ Fire Res drunk before, 32 golden apples, 2 enchanted, 6 Splash Healing II, ")
                .append("Strength/Regen/Swiftness II refills, 3 totems; caster/random with Mana Potion III x4; ")
                .append("amulets: Ender (melee/shield), Mana Absorption (ranged), Fire Mana (caster/random).")
                .append(nl).append(nl);
        for (Fight f : results) {
            b.append(String.format("#%d  %s - round %d   winner: %s   time %ds%n",
                    f.index + 1, STYLE_NAMES[f.style], f.round, f.winner, f.ticks / 20));
            // botLanded and botAttempts are stored as doubles and cast to int for printing.
            b.append(String.format("      challenger dealt %.0f (%.1f%% of his HP) - %d/%d hits landed; Dracosis HP left %.0f/%.0f%n",
                    f.botDealt, 100.0D * f.botDealt / 10370.0D, (int) f.botLanded, (int) f.botAttempts,
                    f.bossHpEnd, 10370.0F));
            b.append(String.format("      challenger actions: %d swings, %d arrows, %d spells, %d shield blocks%n",
                    f.swings, f.arrowsFired, f.spellsCast, f.shieldBlocks));
            b.append("      supplies used: ").append(f.used)
                    .append("   totems popped: ").append(f.totemPops).append(nl);
            b.append("      his moves: ").append(f.moves)
                    .append(String.format("  teleports %d, meditations %d, calls %d%n",
                            f.teleports, f.meditations, f.calls));
            b.append("      damage taken by move: ");
            f.takenByMove.forEach((k, v) -> b.append(String.format("%s %.0f; ", k, v)));
            b.append(nl).append("      killing blow: ").append(f.killingBlow)
                    .append("   stance seconds: ").append(f.stanceSecs)
                    .append("   matched strategy: ").append(f.fingerprint == null ? "-" : f.fingerprint).append(nl);
            b.append(String.format("      his urgency at the end: %.2f%n", f.urgencyEnd));
            b.append(f.memoryAfter).append(nl);
        }
        try {
            Path out = FMLPaths.GAMEDIR.get().resolve("dracosis_sim_report.txt");
            Files.writeString(out, b.toString());
            StringBuilder traceText = new StringBuilder();
            for (Fight f : results) {
                traceText.append("#").append(f.index + 1).append(' ')
                        .append(STYLE_NAMES[f.style]).append(" round ").append(f.round)
                        .append(System.lineSeparator()).append(f.trace).append(System.lineSeparator());
            }
            Files.writeString(FMLPaths.GAMEDIR.get().resolve("dracosis_sim_trace.txt"), traceText.toString());
        } catch (IOException e) {
            LOGGER.error("[DracoSim] could not write the report", e);
        }
    }

    // ===== per-fight record =======================================================

    private static final class Fight {
        /**
         * Holds one fight's results and the bot's scratch state. index, style and round are fixed
         * at creation, and style indexes ORDER and STYLE_NAMES. ticks mirrors phaseTicks during
         * FIGHT. The next* and *Until fields are tick deadlines compared against ticks; they start
         * at 0, so every action is allowed on the first tick. lastCast and lastTraceTick start at
         * -100, so the first cast and first trace are not held back. The LinkedHashMaps keep
         * first-seen order for the report.
         */
        final int index;
        final int style;
        final int round;
        final Vec3 centre;
        SimBot bot;
        DracosisBossEntity boss;
        int ticks;
        String winner = "?";
        String killingBlow = "-";
        double botDealt;
        double botAttempts;
        double botLanded;
        float bossHpEnd;
        int shieldBlocks;
        int spellsCast;
        int arrowsFired;
        int swings;
        final Map<String, Double> takenByMove = new LinkedHashMap<>();
        final Map<String, Integer> moves = new LinkedHashMap<>();
        final Map<String, Integer> stanceSecs = new LinkedHashMap<>();
        int teleports;
        int meditations;
        int calls;
        String lastAttack = "NONE";
        boolean wasTeleporting;
        boolean wasMeditating;
        boolean wasCalling;
        @Nullable String fingerprint;
        int strafeDir = 1;
        int strafeUntil;
        Style sub = Style.MELEE;      // the random challenger's current sub-style
        int subUntil;
        int nextWhip;
        int nextWand;
        double urgencyEnd;
        int feintUntil;
        Vec3 feintDir = Vec3.f_82478_;
        int lastCast = -100;
        final Map<String, Integer> used = new LinkedHashMap<>();
        int totemPops;
        int nextConsume;
        String memoryAfter = "";
        final StringBuilder trace = new StringBuilder();
        String lastTraced = "";
        int lastTraceTick = -100;

        Fight(int index, int style, int round, Vec3 centre) {
            this.index = index;
            this.style = style;
            this.round = round;
            this.centre = centre;
        }

        /**
         * Maps the stored index back to its Style constant.
         */
        Style style() {
            return ORDER[style];
        }
    }

    /** A connection without a socket that drops every outgoing packet. */
    static final class SimConnection extends Connection {
        /**
         * Built as SERVERBOUND. The two send overloads below have empty bodies, so packets the
         * server addresses to the bot are dropped.
         */
        SimConnection() {
            super(PacketFlow.SERVERBOUND);
        }

        public void m_129512_(Packet<?> packet) {
        }

        public void m_243124_(Packet<?> packet, @Nullable PacketSendListener listener) {
        }
    }

    /**
     * The challenger: a real {@link ServerPlayer} without a client, so every entity, block
     * and collision query treats it as a player. Its tick also runs the player update a
     * connected client would otherwise drive.
     */
    static final class SimBot extends ServerPlayer {

        /**
         * Created directly from a GameProfile; createBot() attaches the listener and adds the bot
         * to the level.
         */
        SimBot(MinecraftServer server, ServerLevel level, GameProfile profile) {
            super(server, level, profile);
        }

        @Override
        public void m_8119_() {
            // When m_129921_() is a multiple of 10, the listener and chunk-tracking calls run
            // before the normal tick. m_9240_ then runs after the normal tick on every tick.
            if (this.m_20194_() != null && this.m_20194_().m_129921_() % 10 == 0) {
                this.f_8906_.m_9953_();                       // resync the packet listener
                this.m_284548_().m_7726_().m_8385_(this);     // refresh chunk tracking
            }
            super.m_8119_();
            this.m_9240_();
        }

    }
}
