/*
 * Awards the mod's progression advancements from two sources: a server-side per-player tick poll
 * and Forge events for drops, deaths, mounting, block breaks and fluid placement. The tick handler
 * runs the water-walk tracker every tick and gates the capability, place, amulet and tome checks
 * on the player's tick counter, so the heavier scans run rarely. Water walking keeps per-player
 * state in two static maps keyed by UUID. The tracker clears that state when the amulet comes off
 * or the advancement is done, and the logout handler clears it on disconnect. Polled checks mostly
 * call awardOnce, while the event handlers call award.
 */
package com.allenia.goldswands.advancement;

import com.allenia.goldswands.amuletslot.AmuletSlot;
import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.entity.BaaGuardEntity;
import com.allenia.goldswands.entity.BiggerflyEntity;
import com.allenia.goldswands.entity.DracosianBoarEntity;
import com.allenia.goldswands.entity.FloatingCloudEntity;
import com.allenia.goldswands.entity.PsychoResearcher;
import com.allenia.goldswands.entity.StonebirdEntity;
import com.allenia.goldswands.fluid.ModFluids;
import com.allenia.goldswands.items.AmalgamSpells;
import com.allenia.goldswands.items.AmuletItem;
import com.allenia.goldswands.items.ForeignSpellRegistry;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.TomeSpellAccess;
import com.allenia.goldswands.items.TomeUtil;
import com.allenia.goldswands.items.VoidResearcherSpells;
import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import com.allenia.goldswands.spells.SpellKillCredit;
import com.allenia.goldswands.worldgen.BaabeeHiveGeneration;
import com.allenia.goldswands.worldgen.FloatingIslandRegions;
import com.allenia.goldswands.worldgen.ModDimensions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Progression advancements granted from per-player polling and from drop, death,
 * block-break and fluid-place events.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class ProgressionAdvancementEvents {

    /**
     * Only static handlers live here, so the class is never instantiated.
     */
    private ProgressionAdvancementEvents() {}

    /** Grant {@code id} to every non-spectating server player within {@code radius} of {@code pos}. */
    public static void awardNearby(Level level, Vec3 pos, double radius, String id, String criterion) {
        // Any other kind of level returns before the loop, so calls with a client level grant
        // nothing.
        if (!(level instanceof net.minecraft.server.level.ServerLevel serverLevel)) return;
        for (net.minecraft.server.level.ServerPlayer player : serverLevel.m_6907_()) {
            // The squared distance is compared against radius squared, which avoids a square root;
            // with radius 16 a player 15 blocks away gives 225 <= 256 and qualifies, while one 17
            // blocks away gives 289 and is skipped.
            if (player.m_5833_() || player.m_20182_().m_82557_(pos) > radius * radius) continue;
            ModAdvancements.awardOnce(player, id, criterion);
        }
    }

    /** Server-side poll: the water walk every tick, the other checks every 20 ticks,
     *  the tome scan every 40 ticks. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both the START and END phases, so keeping only END runs the
        // checks once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Players that fail the ServerPlayer pattern return here, so none of the checks or the
        // static maps below are touched by them.
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.m_5833_()) return;
        trackLiquidStep(player); // every tick
        // With the counter at 40 all the checks run, at 20 everything but the tome scan runs, and
        // at 25 only the water-walk step above has run.
        if (player.f_19797_ % 20 != 0) return;
        checkConsumed(player);
        checkPlace(player);
        checkAmulets(player);
        if (player.f_19797_ % 40 == 0) checkLearnedSpells(player);
    }

    /** Advancements for the consumables recorded in the mana capability. */
    private static void checkConsumed(ServerPlayer player) {
        // A player without the mana capability gets nothing from this check.
        player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
            if (cap.hasConsumedSoulSpine()) ModAdvancements.awardOnce(player, "spineless_no_more", "done");
            if (cap.hasConsumedEldritchFin()) ModAdvancements.awardOnce(player, "fin_ished_business", "done");
            if (cap.hasConsumedCroakingManaGland()) ModAdvancements.awardOnce(player, "gland_you_asked", "done");
            if (cap.hasConsumedRoyalJelly()) ModAdvancements.awardOnce(player, "royal_treatment", "done");
            // all_the_goo needs the slimey goo together with the gland and the jelly flags; the
            // soul spine and eldritch fin do not count toward it.
            if (cap.hasConsumedSlimeyManaGoo()
                    && cap.hasConsumedCroakingManaGland() && cap.hasConsumedRoyalJelly())
                ModAdvancements.awardOnce(player, "all_the_goo", "done");
        });
    }

    /** One-shot positional/dimensional/environment checks. */
    private static void checkPlace(ServerPlayer player) {
        // The soul-lava check runs in any dimension, before the sky realm filter below.
        if (player.isInFluidType(ModFluids.SOUL_LAVA_TYPE.get()))
            ModAdvancements.awardOnce(player, "withering_heights", "done");

        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // Everything after this point applies only inside SKY_REALM.
        if (level.m_46472_() != ModDimensions.SKY_REALM) {
            return;
        }
        BlockPos feet = player.m_20183_();
        // The Y test is strict, so standing at exactly 250 does not count, and it shares the
        // m_20096_ requirement with the continent check.
        if (player.m_20096_() && player.m_20186_() > 250)
            ModAdvancements.awardOnce(player, "mile_high_club", "done");
        if (player.m_20096_() && onContinent(feet))
            ModAdvancements.awardOnce(player, "terra_firma_sort_of", "done");
        // under cover inside a baabee hive's territory
        if (!level.m_45527_(feet) && BaabeeHiveGeneration.isInHiveTerritory(level, feet))
            ModAdvancements.awardOnce(player, "something_smells_sweet", "done");
    }

    /** Whether {@code pos} lies within a tier-4 island of a continent cell in the sky realm layout. */
    private static boolean onContinent(BlockPos pos) {
        // The island query runs inside FloatingIslandRegions.with under SKY_REALM_LAYOUT, and the
        // lambda's boolean becomes the method's result.
        return FloatingIslandRegions.with(FloatingIslandRegions.SKY_REALM_LAYOUT, () -> {
            long cellX = FloatingIslandRegions.cellOf(pos.m_123341_());
            long cellZ = FloatingIslandRegions.cellOf(pos.m_123343_());
            // A cell that is not a continent returns false before any island spot is scanned.
            if (!FloatingIslandRegions.isContinent(cellX, cellZ)) return false;
            for (FloatingIslandRegions.IslandSpot island : FloatingIslandRegions.spotsOf(cellX, cellZ)) {
                // Only tier-4 islands can satisfy the check; other spots in the same cell are
                // ignored.
                if (island.tier() != 4) continue;
                double dx = pos.m_123341_() - island.x(), dz = pos.m_123343_() - island.z();
                // This is a circle test in X and Z only, so height is ignored, and the cast makes
                // the product a double. For example, an island at (100, 200) with radius 30 and a
                // position at (120, 215) give 400 + 225 = 625 <= 900, which returns true.
                if (dx * dx + dz * dz <= (double) island.radius() * island.radius()) return true;
            }
            return false;
        });
    }

    /** Worn-amulet advancements, plus the full collection across worn, inventory and offhand amulets. */
    private static void checkAmulets(ServerPlayer player) {
        // The same worn list feeds both the per-amulet grants and the owned set used for
        // full_collection.
        var wornAll = AmuletSlot.wornStacks(player);
        for (ItemStack worn : wornAll) {
            if (worn.m_41720_() instanceof AmuletItem)
                ModAdvancements.awardOnce(player, "accessorized", "done");
            if (worn.m_150930_(ModItems.ENDER_AMULET.get()))
                ModAdvancements.awardOnce(player, "long_arm_of_the_law", "done");
            if (worn.m_150930_(ModItems.COMPRESSED_MANA_AMULET.get()))
                ModAdvancements.awardOnce(player, "compression_artist", "done");
            // Because of short-circuiting, the 32-block entity scan in seesIllusion runs only
            // while the illusion amulet is worn.
            if (worn.m_150930_(ModItems.ILLUSION_AMULET.get()) && seesIllusion(player))
                ModAdvancements.awardOnce(player, "i_see_you", "done");
        }
        // Once full_collection is cached as done, the registry scan and the inventory walk below
        // are skipped on every later poll.
        if (ModAdvancements.isDoneCached(player, "full_collection")) return;
        Set<Item> all = new HashSet<>();
        // The set of all amulets is rebuilt from the item registry on each poll, so any registered
        // AmuletItem becomes required.
        for (Item i : ForgeRegistries.ITEMS)
            if (i instanceof AmuletItem) all.add(i);
        var owned = new HashSet<Item>();
        for (ItemStack worn : wornAll)
            if (worn.m_41720_() instanceof AmuletItem) owned.add(worn.m_41720_());
        // The two inventory lists are scanned here as well as the worn slots; the set collapses
        // duplicates, so owning one of each amulet is enough.
        for (ItemStack stack : player.m_150109_().f_35974_)
            if (stack.m_41720_() instanceof AmuletItem) owned.add(stack.m_41720_());
        for (ItemStack stack : player.m_150109_().f_35976_)
            if (stack.m_41720_() instanceof AmuletItem) owned.add(stack.m_41720_());
        // Without the emptiness guard, containsAll on an empty set would be true and would grant
        // the advancement when no amulet is registered.
        if (!all.isEmpty() && owned.containsAll(all))
            ModAdvancements.award(player, "full_collection", "done");
    }

    /** Whether an invisible Illusioner or PsychoResearcher within 32 blocks is in the player's line of sight. */
    private static boolean seesIllusion(ServerPlayer player) {
        // The query box is the player's bounding box grown by 32, and the filter keeps only
        // Illusioner or PsychoResearcher targets for which m_20145_ holds.
        for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(32), e ->
                        (e instanceof net.minecraft.world.entity.monster.Illusioner
                                || e instanceof PsychoResearcher)
                        && e.m_20145_())) {
            // The first candidate that passes the line-of-sight test ends the scan with true.
            if (player.m_142582_(target)) return true;
        }
        return false;
    }

    /**
     * The goal is measured in blocks of horizontal distance summed over consecutive ticks.
     */
    private static final double WATER_WALK_GOAL = 100;
    /**
     * The map is static and shared by every player on the server, holding each player's running
     * total.
     */
    private static final java.util.Map<java.util.UUID, Double> WATER_WALKED = new java.util.HashMap<>();
    /**
     * This map holds each player's position from the previous tick, which is used to measure the
     * per-tick step.
     */
    private static final java.util.Map<java.util.UUID, Vec3> LAST_POS = new java.util.HashMap<>();

    /** Walk on water: adds up the horizontal distance walked on a water surface while the
     *  liquid step amulet is worn, and grants the advancement at {@link #WATER_WALK_GOAL} blocks. */
    private static void trackLiquidStep(ServerPlayer player) {
        java.util.UUID id = player.m_20148_();
        // Taking the amulet off, or already having the advancement, clears both entries, so a
        // later attempt starts from zero.
        if (!AmuletSlot.isWearing(player, ModItems.LIQUID_STEP_AMULET.get())
                || ModAdvancements.isDoneCached(player, "walk_on_water")) {
            WATER_WALKED.remove(id);
            LAST_POS.remove(id);
            return;
        }
        Vec3 now = player.m_20182_();
        // put returns the previous position while storing the current one, and it runs before the
        // m_20096_ test, so airborne ticks still move the reference point.
        Vec3 last = LAST_POS.put(id, now);
        if (!player.m_20096_()) return;
        // The probe point is 0.2 below the feet, which lands in the block beneath the surface the
        // player is standing on.
        BlockPos below = BlockPos.m_274561_(now.f_82479_, now.f_82480_ - 0.2, now.f_82481_);
        // The block must be a LiquidBlock and its fluid must carry the water tag, so other liquid
        // blocks do not count.
        boolean onWater = player.m_9236_().m_8055_(below).m_60734_() instanceof net.minecraft.world.level.block.LiquidBlock
                && player.m_9236_().m_6425_(below).m_205070_(net.minecraft.tags.FluidTags.f_13131_);
        if (!onWater) { WATER_WALKED.remove(id); return; } // leaving the water resets the count
        // On the first tick after the amulet goes on there is no previous position, so no distance
        // is added.
        if (last == null) return;
        double dx = now.f_82479_ - last.f_82479_, dz = now.f_82481_ - last.f_82481_;
        // Only horizontal movement is measured; moving 0.3 in X and 0.4 in Z gives a step of 0.5,
        // so about 200 such ticks reach the goal.
        double step = Math.sqrt(dx * dx + dz * dz);
        // A skipped step adds nothing, but unlike leaving the water it keeps the total already
        // built up.
        if (step > 2) return; // a jump/teleport across water isn't a walk
        // merge stores the step itself when no total exists yet, and otherwise adds it to the
        // stored total.
        double total = WATER_WALKED.merge(id, step, Double::sum);
        // Once the goal is reached the advancement is granted and the total is dropped.
        if (total >= WATER_WALK_GOAL) {
            ModAdvancements.award(player, "walk_on_water", "done");
            WATER_WALKED.remove(id);
        }
    }

    /**
     * Dropping both entries on logout keeps the static maps from holding players who have left,
     * and means a rejoin starts the walk over.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        WATER_WALKED.remove(event.getEntity().m_20148_());
        LAST_POS.remove(event.getEntity().m_20148_());
    }

    /** Trophy-tome gate: a single tome must hold at least one spell from each of these sets. */
    private static final List<Set<String>> BOSS_PAGES = List.of(
            Set.of("goldswands:dripstone_collapse", "goldswands:elder_protection", "goldswands:triple_strike"),
            Set.of("goldswands:lava_rain", "goldswands:soul_drainage"),
            Set.of("goldswands:death_match"),
            Set.of("goldswands:sonic_boom"),
            Set.of("goldswands:triple_strike"),
            Set.of("goldswands:magma_king", "goldswands:smokescreen"),
            Set.of("goldswands:royal_ooze"),
            Set.of("goldswands:slick_stitches", "goldswands:spinal_siphon"),
            Set.of("goldswands:gain_distance"),
            Set.of("goldswands:royal_ascent", "goldswands:thunderhead"),
            Set.of("goldswands:dragon_wings"),
            Set.of("goldswands:spore_garden"),
            AmalgamSpells.DROP_KEYS,
            VoidResearcherSpells.DROP_KEYS);

    /**
     * Gathers tomes from the two inventory lists and the spell book slot, then judges trophy_tome
     * one tome at a time while pooling every learned key for the barbarian checks.
     */
    private static void checkLearnedSpells(ServerPlayer player) {
        var tomes = new ArrayList<ItemStack>();
        for (ItemStack stack : player.m_150109_().f_35974_)
            if (TomeUtil.isTome(stack.m_41720_())) tomes.add(stack);
        for (ItemStack stack : player.m_150109_().f_35976_)
            if (TomeUtil.isTome(stack.m_41720_())) tomes.add(stack);
        ItemStack slotTome = SpellBookSlot.get(player);
        // The slot's stack goes through the same isTome test, so a slot without a tome adds
        // nothing.
        if (TomeUtil.isTome(slotTome.m_41720_())) tomes.add(slotTome);
        // With no tomes, the barbarian key lookup and all three grants are skipped.
        if (tomes.isEmpty()) return;
        var barbarian = ForeignSpellRegistry.keysFor(ForeignSpellRegistry.Element.BARBARIAN);
        var allSpells = new java.util.HashSet<String>();
        for (ItemStack tome : tomes) {
            List<String> learned = TomeSpellAccess.learnedSpellsOf(tome);
            allSpells.addAll(learned);
            // Each page set must share at least one key with this tome's list, and spells spread
            // over two tomes do not combine. Because triple_strike sits in both the first and the
            // fifth set, one tome holding it satisfies both.
            if (BOSS_PAGES.stream().allMatch(page -> learned.stream().anyMatch(page::contains)))
                ModAdvancements.awardOnce(player, "trophy_tome", "done");
        }
        // unruly is judged over the pooled keys of all tomes: death_match alone is enough, as is
        // any barbarian key.
        if (allSpells.contains("goldswands:death_match") || allSpells.stream().anyMatch(barbarian::contains))
            ModAdvancements.awardOnce(player, "unruly", "done");
        // every barbarian spell across all carried tomes
        if (allSpells.containsAll(barbarian))
            ModAdvancements.awardOnce(player, "seven_deadly_spells", "done");
    }

    /**
     * Only the mounting half of the event counts, and the mounting entity is passed to award as it
     * is.
     */
    @SubscribeEvent
    public static void onMount(EntityMountEvent event) {
        if (event.isMounting() && event.getEntityBeingMounted() instanceof FloatingCloudEntity)
            ModAdvancements.award(event.getEntityMounting(), "head_in_the_clouds", "done");
    }

    /** Drop-based advancements: granted to the killing player only when the kill actually dropped the item. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDrops(LivingDropsEvent event) {
        // A Player is accepted either from the source's m_7639_ or from the victim's m_21232_;
        // when neither yields one, the handler returns.
        if (!(event.getSource().m_7639_() instanceof Player) && !(event.getEntity().m_21232_() instanceof Player)) return;
        // The source's player is preferred, and the cast is reached only after the line above has
        // established that m_21232_ is a Player.
        Player killer = event.getSource().m_7639_() instanceof Player p
                ? p : (Player) event.getEntity().m_21232_();
        // The grant depends on the item actually being in the drop list, not on the kill alone.
        if (event.getEntity() instanceof BiggerflyEntity && dropped(event, ModItems.SKY_CAPE.get()))
            ModAdvancements.award(killer, "the_harder_they_fall", "done");
        if (event.getEntity() instanceof BaaGuardEntity && dropped(event, Items.f_151052_))
            ModAdvancements.award(killer, "sticky_fingers", "done");
    }

    private static boolean dropped(LivingDropsEvent event, Item item) {
        // Each dropped entity's stack is matched by item type, so any count qualifies.
        for (ItemEntity stack : event.getDrops())
            if (stack.m_32055_().m_150930_(item)) return true;
        return false;
    }

    /** Kill advancements: a stonebird killed by a spell, and a mind-controlled boar. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // The same m_5776_ test that onFluidPlace uses filters which side runs this handler.
        if (event.getEntity().m_9236_().m_5776_()) return;
        // SpellKillCredit decides who is credited, and a null result means no kill advancement is
        // granted.
        Player killer = SpellKillCredit.killerOf(event);
        if (killer == null) return;
        // stone_cold needs both a stonebird victim and a source that SpellKillCredit counts as a
        // spell hit.
        if (event.getEntity() instanceof StonebirdEntity && SpellKillCredit.isSpellHit(event.getSource()))
            ModAdvancements.award(killer, "stone_cold", "done");
        if (event.getEntity() instanceof DracosianBoarEntity boar && boar.isMindControlled())
            ModAdvancements.award(killer, "mind_games", "done");
    }

    /** Sky Ore mined in the overworld at Y 125 or above. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Block breaks outside a ServerLevel are ignored.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only the level whose key is Level.f_46428_ counts; every other dimension returns here.
        if (level.m_46472_() != Level.f_46428_) return;
        // The height bound is inclusive, so ore at Y 125 qualifies while ore at Y 124 does not.
        if (event.getState().m_60713_(ModBlocks.SKY_ORE.get()) && event.getPos().m_123342_() >= 125)
            ModAdvancements.award(event.getPlayer(), "sky_imprint", "done");
    }

    /**
     * Lowest priority runs this after the other listeners, so the new state it reads is the one
     * they leave behind.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFluidPlace(BlockEvent.FluidPlaceBlockEvent event) {
        // The handler leaves when the event's level is not a Level or when m_5776_ holds, before
        // any cheese check.
        if (!(event.getLevel() instanceof Level level) || level.m_5776_()) return;
        // cheese formed by fluid placement: players within 16 blocks get the advancement
        if (event.getNewState().m_60713_(ModBlocks.CHEESE.get()))
            awardNearby(level, Vec3.m_82512_(event.getPos()), 16, "hot_cheese", "done");
    }
}
