/*
 * Packs the death rewards of IGoldsWandsBoss entities and Wardens into newly placed chests.
 * onBossXp cancels the XP drop and either spawns the XP at a nearby killing player or parks it in
 * PENDING_XP under the boss instance. onBossDrops then spawns any parked XP near the first free
 * chest spot, copies the non-empty drops into as many chests as chestSpots can find, and re-drops
 * only what did not fit.
 */
package com.allenia.goldswands.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Bosses don't drop loose items — everything they'd drop gets packed into
 * freshly-placed chests near the death site (overflow goes onto the ground).
 *
 * <p>Listens at {@link EventPriority#LOWEST} on both hooks so it runs after
 * the other handlers.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BossLootChestEvents {
    private BossLootChestEvents() {}

    /** XP saved here at {@code LivingExperienceDropEvent}, consumed by
     *  {@link #onBossDrops}. Weak keys: no leak if a boss somehow never drops. */
    private static final Map<LivingEntity, Integer> PENDING_XP =
        new WeakHashMap<>();

    /** A killing player within this distance of the boss gets the XP at their
     *  own position; otherwise it is left for {@link #onBossDrops}. */
    private static final double XP_DELIVERY_RANGE = 128.0;

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBossXp(LivingExperienceDropEvent event) {
        LivingEntity boss = event.getEntity();
        // The cast to ServerLevel further down relies on this m_5776_() check.
        if (!usesLootChest(boss) || boss.m_9236_().m_5776_()) return;
        // With zero or negative XP the event is neither stored nor cancelled.
        if (event.getDroppedExperience() <= 0) return;
        PENDING_XP.put(boss, event.getDroppedExperience());
        // The event is cancelled for both outcomes: the XP is either spawned at the killer just
        // below or taken later from PENDING_XP.
        event.setCanceled(true);

        // Player kill within range → spawn the orbs at the killer's position.
        Player killer = event.getAttackingPlayer();
        // The distance is compared with the square of the range, 128 × 128 = 16384. A killer in
        // another level, or one with m_6084_() false, falls through, and the XP stays pending.
        if (killer != null && killer.m_6084_()
            && killer.m_9236_() == boss.m_9236_()
            && killer.m_20280_(boss) < XP_DELIVERY_RANGE * XP_DELIVERY_RANGE) {
            // Removing the entry that was just put means onBossDrops finds nothing, so the same XP
            // cannot spawn twice.
            PENDING_XP.remove(boss);
            ExperienceOrb.m_147082_(
                (ServerLevel) boss.m_9236_(), killer.m_20182_(), event.getDroppedExperience());
        }
        // Otherwise it stays pending for onBossDrops, which spawns it by the chests.
    }

    /** The mod's own bosses and the Warden. */
    private static boolean usesLootChest(LivingEntity entity) {
        return (entity instanceof IGoldsWandsBoss) || (entity instanceof Warden);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBossDrops(LivingDropsEvent event) {
        LivingEntity boss = event.getEntity();
        if (!usesLootChest(boss)) return;
        // Requiring a ServerLevel excludes the other side and gives chestSpots and the orb spawn
        // the level type they take.
        if (!(boss.m_9236_() instanceof ServerLevel level)) return;

        // Copy the non-empty drops.
        List<ItemStack> loot = new ArrayList<>();
        for (ItemEntity ie : event.getDrops()) {
            ItemStack s = ie.m_32055_();
            // Empty stacks are skipped, so they neither take a chest slot nor raise the chest
            // count.
            if (!s.m_41619_()) loot.add(s.m_41777_());
        }

        // XP first, so it spawns even when there is no loot.
        Integer xp = PENDING_XP.remove(boss);
        if (xp != null) {
            // One spot is requested only to position the orbs, and no chest is placed for XP. With
            // no free spot, the orbs fall back to the boss position itself.
            List<BlockPos> xpSpots = chestSpots(level, boss.m_20183_(), 1);
            BlockPos dropPos = xpSpots.isEmpty() ? boss.m_20183_() : xpSpots.get(0).m_7494_();
            ExperienceOrb.m_147082_(
                level, Vec3.m_82539_(dropPos), xp);
        }

        // Returning here leaves the event uncancelled, and no chest is placed.
        if (loot.isEmpty()) return;

        // Asks for one chest per 27 stacks, rounded up: 27 stacks need 1, 28 need 2, and 60 need
        // (60 + 26) / 27 = 3. chestSpots may return fewer.
        List<BlockPos> spots = chestSpots(level, boss.m_20183_(),
            (loot.size() + 26) / 27);
        int placed = 0; // count of loot stacks actually stored in chests
        for (BlockPos pos : spots) {
            level.m_7731_(pos, Blocks.f_50087_.m_49966_(), 3);
            // The block entity is read back after placement; a spot without a ChestBlockEntity is
            // skipped, and its share of the loot moves on to later chests or the ground.
            if (!(level.m_7702_(pos) instanceof ChestBlockEntity chest)) continue;
            // placed runs across all chests, so each chest continues where the previous one
            // stopped, up to its own m_6643_() slots.
            for (int i = 0; i < chest.m_6643_() && placed < loot.size(); i++) {
                chest.m_6836_(i, loot.get(placed++));
            }
        }
        if (placed == 0) return; // nothing stored → vanilla drops it all

        // Anything that didn't fit spills as normal item entities.
        event.setCanceled(true);
        // For example, 60 stacks with only two 27-slot chests found leaves indices 54 to 59 to be
        // dropped by the boss via m_19983_.
        for (int i = placed; i < loot.size(); i++) {
            boss.m_19983_(loot.get(i));
        }
    }

    /** Up to {@code count} spots where a chest can go: the {@code origin}
     *  column first, then its eight neighbours. */
    private static List<BlockPos> chestSpots(ServerLevel level, BlockPos origin, int count) {
        // At most 4 heights × 9 columns = 36 positions are tried, so the list can be shorter than
        // count, or even empty.
        List<BlockPos> result = new ArrayList<>();
        int[][] columns = {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1},
            {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
        // Outer loop = height: the death level first, then up to three
        // blocks above it.
        for (int dy = 0; dy <= 3 && result.size() < count; dy++) {
            for (int[] col : columns) {
                BlockPos pos = origin.m_7918_(col[0], dy, col[1]);
                if (canPlaceChest(level, pos)) {
                    result.add(pos);
                    if (result.size() >= count) break;
                }
            }
        }
        return result;
    }

    /** Inside the build height, free of block entities, breakable, and either
     *  air, replaceable, holding a fluid, or one of two specific blocks. */
    private static boolean canPlaceChest(ServerLevel level, BlockPos pos) {
        if (level.m_151570_(pos)) return false;
        // Any block entity already at the spot refuses it, so existing containers are never
        // replaced by a chest.
        if (level.m_7702_(pos) != null) return false;
        BlockState st = level.m_8055_(pos);
        if (st.m_60800_(level, pos) < 0) return false; // bedrock and friends
        // Passing any one of these tests is enough, once the three earlier checks have passed.
        return st.m_60795_() || st.m_247087_()
            || !st.m_60819_().m_76178_()
            || st.m_60713_(Blocks.f_50083_)
            || st.m_60713_(Blocks.f_50084_);
    }
}
