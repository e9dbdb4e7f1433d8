/*
 * Rescues the drops of players who fall into the void during an active dragon fight and puts them
 * into owner-locked chests around the exit podium. onDeath records a pending Death keyed by player
 * UUID, with a snapshot of grave blocks already near the death point. onDrops then consumes that
 * entry, clears the drops and hands copies to storeInDeathChests, which places chests at spots
 * from freeRimSpot. With no drops, onTick watches the entry for up to 100 ticks and moves new
 * graves onto the ring. onOpen and onBreak enforce the lock through lockedFrom.
 */
package com.allenia.goldswands.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Players who fall into the void during an active dragon fight no longer lose
 * their drops. Instead, the dropped items are placed into chests in a ring
 * around the exit portal, each locked to that player for 10 minutes via chest
 * NBT (only the owner can open or break it while locked; the chest is named
 * after the owner and others are told whose it is).
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DragonVoidDeathEvents {
    /**
     * Keys in each chest's persistent data; lockedFrom treats a chest as a death chest only when
     * OWNER is present.
     */
    private static final String OWNER = "GoldswandsDeathChestOwner";
    private static final String OWNER_NAME = "GoldswandsDeathChestOwnerName";
    private static final String UNTIL = "GoldswandsDeathChestUntil";
    /**
     * Lock length in game ticks: 12000 / 20 ticks per second = 600 s, the 10 minutes the chat
     * message promises.
     */
    private static final int LOCK_TICKS = 12000;
    /**
     * How many level ticks after the death onTick keeps looking for graves before it drops the
     * pending entry.
     */
    private static final int GRAVE_WATCH_TICKS = 100;
    /**
     * Horizontal search radius in blocks for graves around the death point; graveBlocksNear turns
     * it into a chunk radius.
     */
    private static final double GRAVE_RADIUS = 32.0;

    private DragonVoidDeathEvents() {
    }

    /**
     * Snapshot taken at death: the level, the dragon's UUID so it can be looked up again, the
     * death position, the level time used for aging, and the grave blocks and grave entities that
     * already existed so that onTick only moves new ones.
     */
    private record Death(ServerLevel level, UUID dragon, Vec3 at, long time, Set<BlockPos> gravesBefore,
            Set<UUID> graveEntitiesBefore) {
    }

    /**
     * Pending void deaths keyed by player UUID. onDeath fills it. onDrops clears an entry after
     * chesting. onTick clears one once a grave is moved, the dragon is gone, or the watch time
     * runs out. A later death of the same player overwrites the entry.
     */
    private static final Map<UUID, Death> PENDING = new HashMap<>();

    /** Void damage, or the player being below the level's minimum build height. */
    private static boolean isVoidDeath(ServerPlayer player, DamageSource source) {
        // Either condition is enough, so a player who dies of other damage while already below the
        // minimum build height still counts.
        return source.m_276093_(DamageTypes.f_268724_)
                || player.m_20186_() < player.m_9236_().m_141937_();
    }

    /** Record that this death is a void death during the dragon fight. Runs at LOWEST
     *  priority and skips deaths that were cancelled. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // A cancelled death leaves the player alive and brings no drops. LOWEST priority lets
        // other handlers cancel first.
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) return;
        // Only void deaths inside an active dragon fight count. Outside a fight there
        // is no exit podium to build the chests around, so vanilla drops stand.
        if (!isVoidDeath(player, event.getSource())) return;
        EnderDragon dragon = DragonFightDirector.activeFightAt(level, player.m_20182_());
        // A null dragon means the death point is outside any active fight, so nothing is recorded.
        if (dragon == null) return;
        // The grave snapshot is taken here, before the drops event runs, so onTick can tell graves
        // that existed before from one made for this death.
        Set<UUID> before = new HashSet<>();
        for (Entity e : graveEntitiesNear(level, player.m_20182_())) before.add(e.m_20148_());
        PENDING.put(player.m_20148_(),
                new Death(level, dragon.m_20148_(), player.m_20182_(), level.m_46467_(),
                        graveBlocksNear(level, player.m_20182_()), before));
    }

    /** On drops: if this was a void death, swallow everything and chest it. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Death death = PENDING.get(player.m_20148_());
        // Without drops the death stays pending, so the grave watcher can pull a
        // grave left by another mod over to the ring.
        if (death == null || event.isCanceled() || event.getDrops().isEmpty()) return;
        // The dragon is looked up again because it may be gone between death and drops. The
        // pending entry is kept in that case, and onTick removes it later.
        if (!(death.level().m_8791_(death.dragon()) instanceof EnderDragon dragon)) return; // fight ended some other way — vanilla drops stand

        // Only non-empty stacks are copied. The drop list is cleared only when at least one stack
        // remains, so an all-empty list is left to the default handling.
        List<ItemStack> items = new ArrayList<>();
        for (ItemEntity drop : event.getDrops()) {
            if (!drop.m_32055_().m_41619_()) items.add(drop.m_32055_().m_41777_());
        }
        if (items.isEmpty()) return;
        // Clearing the event's list keeps these items from spawning at the death point in the
        // void.
        event.getDrops().clear();

        // Example with 27-slot chests: 60 stacks give 3 chests (27 + 27 + 6). Stacks that overflow
        // onto the podium are not counted.
        int chests = storeInDeathChests(death.level(), dragon, player, items);
        player.m_213846_(Component.m_237113_("Your belongings were saved from the void: " + chests + (chests == 1 ? " chest" : " chests") + " beside the exit portal, locked to you for 10 minutes.").m_130940_(ChatFormatting.LIGHT_PURPLE));
        // Removing the entry keeps onTick from also moving graves for a death that has already
        // been chested.
        PENDING.remove(player.m_20148_());
    }

    /** Place locked death chests on the ring around the podium and distribute the items. */
    private static int storeInDeathChests(ServerLevel level, EnderDragon dragon, ServerPlayer owner, List<ItemStack> items) {
        // idx walks the item list across all chests; placed counts chests only.
        int placed = 0, idx = 0;
        while (idx < items.size()) {
            // The search runs again for every chest, because the chest just placed fills its spot
            // and, through neighbourChest, blocks its four neighbours.
            BlockPos spot = freeRimSpot(level, dragon);
            if (spot == null) {
                // Ring is full of chests — overflow onto the podium top as item entities.
                BlockPos podium = DragonFightDirector.podium(dragon);
                // Overflow items land one block above the highest motion-blocking block in the
                // podium column, centred in it.
                BlockPos top = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, podium);
                for (; idx < items.size(); idx++) {
                    ItemEntity dropped = new ItemEntity(level, top.m_123341_() + 0.5, top.m_123342_() + 1, top.m_123343_() + 0.5, items.get(idx));
                    dropped.m_149678_();
                    level.m_7967_(dropped);
                }
                break;
            }
            // Flag 3 updates neighbours and notifies clients. The chest is turned to face the
            // podium.
            level.m_7731_(spot, Blocks.f_50087_.m_49966_()
                    .m_61124_(ChestBlock.f_51478_, facingToward(spot, DragonFightDirector.podium(dragon))), 3);
            if (!(level.m_7702_(spot) instanceof ChestBlockEntity chest)) break;
            chest.m_58638_(Component.m_237113_(owner.m_36316_().getName() + "'s Belongings"));
            // Owner UUID, display name and expiry time are stored here for lockedFrom to check.
            CompoundTag tag = chest.getPersistentData();
            tag.m_128362_(OWNER, owner.m_20148_());
            tag.m_128359_(OWNER_NAME, owner.m_36316_().getName());
            // Expiry is absolute level time: placement time plus 12000 ticks.
            tag.m_128356_(UNTIL, level.m_46467_() + LOCK_TICKS);
            // Fills slots in order until the chest or the item list runs out. The outer loop
            // places the next chest for whatever is left.
            for (int slot = 0; slot < chest.m_6643_() && idx < items.size(); slot++) {
                chest.m_6836_(slot, items.get(idx++));
            }
            chest.m_6596_();
            placed++;
        }
        return placed;
    }

    /** A free spot on rings of radius 5 to 9 around the podium, skipping the column
     *  five blocks east of the podium. */
    private static BlockPos freeRimSpot(ServerLevel level, EnderDragon dragon) {
        BlockPos podium = DragonFightDirector.podium(dragon);
        BlockPos lootSpot = podium.m_122030_(5);
        // Radius 5 is tried first, then outward, so inner rings fill before outer ones. Rounding
        // can map several angles to one column; once a chest stands there, the below-is-chest
        // check rejects that column.
        for (int radius = 5; radius <= 9; radius++) {
            for (int a = 0; a < 32; a++) {
                // Example: a = 8 gives ang = pi/2, so at radius 5 the offset is x 0, z +5.
                double ang = a * Math.PI * 2 / 32;
                int x = podium.m_123341_() + (int) Math.round(Math.cos(ang) * radius);
                int z = podium.m_123343_() + (int) Math.round(Math.sin(ang) * radius);
                if (x == lootSpot.m_123341_() && z == lootSpot.m_123343_()) continue;
                // Height is taken per column, so a chest sits on whatever surface that column has.
                BlockPos top = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        new BlockPos(x, 0, z));
                // Columns whose top is at or just above the minimum build height have no ground,
                // as over the void, and are skipped.
                if (top.m_123342_() <= level.m_141937_() + 1) continue;
                BlockState below = level.m_8055_(top.m_7495_());
                // The block beneath must offer a sturdy upward face and must not be a chest or the
                // other listed block, so chests never stack on each other.
                if (!below.m_60783_(level, top.m_7495_(), Direction.UP)
                        || below.m_60713_(Blocks.f_50087_) || below.m_60713_(Blocks.f_50752_)) continue;
                if (!level.m_8055_(top).m_60795_()) continue;
                // Keep chests from merging into double chests.
                if (neighbourChest(level, top)) continue;
                return top;
            }
        }
        return null;
    }

    /**
     * True if any of the four horizontal neighbours is a chest. Diagonals are not checked.
     */
    private static boolean neighbourChest(ServerLevel level, BlockPos pos) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (level.m_8055_(pos.m_121945_(d)).m_60713_(Blocks.f_50087_)) return true;
        }
        return false;
    }

    /**
     * Picks the dominant axis of the offset, and ties go to the z axis; for example, dx = 3 and dz
     * = -3 gives NORTH.
     */
    private static Direction facingToward(BlockPos from, BlockPos to) {
        int dx = to.m_123341_() - from.m_123341_(), dz = to.m_123343_() - from.m_123343_();
        if (Math.abs(dx) > Math.abs(dz)) return dx > 0 ? Direction.EAST : Direction.WEST;
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** Lock rules for death chests: only the owner may open/break while locked. */
    private static boolean lockedFrom(ServerLevel level, BlockPos pos, ServerPlayer who) {
        // Anything that is not a chest, or a chest without the OWNER key, is never locked.
        if (!(level.m_7702_(pos) instanceof ChestBlockEntity chest)) return false;
        CompoundTag tag = chest.getPersistentData();
        if (!tag.m_128403_(OWNER)) return false;
        if (level.m_46467_() >= tag.m_128454_(UNTIL)) return false; // unlocked
        if (tag.m_128342_(OWNER).equals(who.m_20148_())) return false;
        // Remaining ticks become seconds at 20 per second; for example, 2500 ticks left gives 125
        // s, shown as "2m 5s".
        long secs = (tag.m_128454_(UNTIL) - level.m_46467_()) / 20;
        who.m_5661_(Component.m_237113_("These are " + tag.m_128461_(OWNER_NAME)
                + "'s belongings (unlocks in " + (secs / 60) + "m " + (secs % 60) + "s)").m_130940_(ChatFormatting.RED), true);
        return true;
    }

    @SubscribeEvent
    public static void onOpen(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) return;
        // Cancelling the right-click keeps a locked chest shut for anyone but its owner. Other
        // blocks pass, because lockedFrom returns false for them. A double chest opens both
        // halves, so a chest placed beside a locked one is checked by the locked half too.
        BlockState state = level.m_8055_(event.getPos());
        boolean paired = state.m_60734_() instanceof ChestBlock && state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE;
        if (lockedFrom(level, event.getPos(), player)
                || paired && lockedFrom(level, event.getPos().m_121945_(ChestBlock.m_51584_(state)), player))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) return;
        // The same check applies to breaking, so a locked chest cannot be broken open while
        // locked.
        if (lockedFrom(level, event.getPos(), player)) event.setCanceled(true);
    }

    /** Some mods leave a grave block or entity where the player died instead of
     *  dropping the loot directly. Such graves are recognised by their registry id
     *  and pulled to the ring like the chests. */
    private static boolean looksLikeGrave(ResourceLocation id) {
        // Namespace and path are matched together, case-insensitively, so any id containing grave,
        // tomb or corpse counts.
        if (id == null) return false;
        String s = id.toString().toLowerCase(Locale.ROOT);
        return s.contains("grave") || s.contains("tomb") || s.contains("corpse");
    }

    /** Grave entities within GRAVE_RADIUS horizontally and 512 blocks vertically of {@code at}. */
    private static List<Entity> graveEntitiesNear(ServerLevel level, Vec3 at) {
        AABB box = new AABB(at, at).m_82377_(GRAVE_RADIUS, 512.0, GRAVE_RADIUS);
        return level.m_6249_(null, box, e -> looksLikeGrave(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())));
    }

    private static Set<BlockPos> graveBlocksNear(ServerLevel level, Vec3 at) {
        Set<BlockPos> out = new HashSet<>();
        // Shifting right by 4 turns block coordinates into chunk coordinates, at 16 blocks per
        // chunk.
        int cx = (int) Math.floor(at.f_82479_) >> 4, cz = (int) Math.floor(at.f_82481_) >> 4;
        // ceil(32 / 16) + 1 = 3, so a 7x7 square of chunks is scanned, which covers at least the
        // 32-block radius.
        int cr = (int) Math.ceil(GRAVE_RADIUS / 16.0) + 1;
        for (int x = cx - cr; x <= cx + cr; x++) {
            for (int z = cz - cr; z <= cz + cr; z++) {
                if (!level.m_7232_(x, z)) continue;
                // Every block entity in each chunk is tested by the registry id of its type.
                for (var be : level.m_6325_(x, z).m_62954_().values()) {
                    if (looksLikeGrave(ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(be.m_58903_())))
                        out.add(be.m_58899_().m_7949_());
                }
            }
        }
        return out;
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ServerTickEvent event) {
        // Acts once per server tick, in the end phase, and returns early when nothing is pending.
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) return;
        Iterator<Map.Entry<UUID, Death>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Death death = it.next().getValue();
            ServerLevel level = death.level();
            // Each entry is aged by the time of the level it happened in.
            long age = level.m_46467_() - death.time();
            // After 100 ticks without a grave being moved, the entry is dropped.
            if (age > GRAVE_WATCH_TICKS) { it.remove(); continue; }
            // Searches only on every fifth tick of age (0, 5, 10 ... 100) to limit chunk scans.
            if (age % 5 != 0) continue;
            // Once the dragon can no longer be found, there is no ring to move graves to.
            if (!(level.m_8791_(death.dragon()) instanceof EnderDragon dragon)) { it.remove(); continue; }
            boolean moved = false;

            // Grave entities near the death point → move to the ring.
            for (Entity e : graveEntitiesNear(level, death.at())) {
                // Grave entities that existed before this death are left in place.
                if (death.graveEntitiesBefore().contains(e.m_20148_())) continue;
                BlockPos spot = freeRimSpot(level, dragon);
                // With the ring full, the grave stays where it is and the entry stays pending.
                if (spot == null) continue;
                // Grave entities are centred on the free spot and their motion is zeroed so they
                // stay on the ring.
                e.m_6021_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5);
                e.m_20256_(Vec3.f_82478_);
                moved = true;
            }
            // Grave blocks that appeared near the death → carry them over.
            for (BlockPos pos : graveBlocksNear(level, death.at())) {
                // Graves that existed before this death are left in place.
                if (death.gravesBefore().contains(pos)) continue;
                BlockPos spot = freeRimSpot(level, dragon);
                if (spot == null) continue;
                if (moveBlock(level, pos, spot)) moved = true;
            }
            // The entry is kept while nothing has moved, so a grave that appears later in the
            // watch window is still caught.
            if (moved) it.remove();
        }
    }

    /**
     * Saves the block entity data, clears the old position to air, places the same state at the
     * target and loads the data into the new block entity. Blocks without a block entity are not
     * moved and return false.
     */
    private static boolean moveBlock(ServerLevel level, BlockPos from, BlockPos to) {
        BlockState state = level.m_8055_(from);
        BlockEntity be = level.m_7702_(from);
        if (be == null) return false;
        CompoundTag data = be.m_187482_();
        level.m_46747_(from);
        // Flag 18 sends the change to clients without neighbour shape updates.
        level.m_7731_(from, Blocks.f_50016_.m_49966_(), 18);
        level.m_7731_(to, state, 3);
        BlockEntity moved = level.m_7702_(to);
        // The saved data is applied only if a block entity exists at the target after placement;
        // true is returned either way.
        if (moved != null) { moved.m_142466_(data); moved.m_6596_(); }
        return true;
    }
}
