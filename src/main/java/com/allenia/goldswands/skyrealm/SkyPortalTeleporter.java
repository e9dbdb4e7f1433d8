/*
 * Decides where a traveller through a Sky Portal lands in the destination level, then puts them
 * there. getPortalInfo first asks the server-wide SkyPortalLinks for the entry's partner. If that
 * partner is missing, is in another dimension or no longer stands, findOrCreate takes over: it
 * searches the POI index, moves to ground and searches again, and only then builds a glowstone
 * pad. The result is then linked to the entry. Forge calls placeEntity after getPortalInfo, so the
 * link is recorded before the entity is moved and given its portal cooldown.
 */
package com.allenia.goldswands.skyrealm;

import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.entity.ModPoiTypes;
import com.allenia.goldswands.worldgen.ModDimensions;
import com.allenia.goldswands.worldgen.SkyRealmVoidRescueEvents;

import java.util.Comparator;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;

import org.jetbrains.annotations.Nullable;

/**
 * Forge teleporter for the far end of a Sky Portal: either the partner of an already-linked
 * pair ({@link SkyPortalLinks}), or a found or freshly built one near the traveller, which is
 * then linked. It returns a {@link PortalInfo} with the absolute arrival position.
 */
public class SkyPortalTeleporter implements ITeleporter {

    /** Radius of the POI search for an existing Sky Portal. */
    private static final int SEARCH_RADIUS = 64;

    /** The endpoint the traveller just stepped through. */
    private final SkyPortalLinks.End entry;

    public SkyPortalTeleporter(SkyPortalLinks.End entry) {
        this.entry = entry;
    }

    @Override
    public PortalInfo getPortalInfo(Entity entity, ServerLevel destLevel,
                                    Function<ServerLevel, PortalInfo> defaultPortalInfo) {
        // Links are looked up through the server rather than the level, so one lookup finds
        // partners in any dimension.
        SkyPortalLinks links = SkyPortalLinks.get(destLevel.getServer());
        SkyPortalLinks.End partner = links.partnerOf(entry);

        BlockPos arrival;
        // All three checks must pass. A partner recorded for another dimension, or one whose
        // portal block is gone, is ignored, and the entry is relinked below instead of sending the
        // traveller to a dead spot.
        if (partner != null
                && partner.dimension() == destLevel.dimension()
                && SkyPortalLinks.isPortal(destLevel, partner.pos())) {
            // Linked partner still stands: arrive there.
            arrival = partner.pos();
        } else {
            // No usable link: reuse or build a portal near the traveller's position, then link it.
            BlockPos near = destLevel.getWorldBorder()
                    .clampToBounds(entity.getX(), entity.getY(), entity.getZ());
            // near is the traveller's position clamped inside the destination's world border, so
            // neither the search nor a build starts outside it.
            arrival = findOrCreate(destLevel, near);
            // The arrival is canonicalised before linking, the same form findNear returns, so the
            // stored end names one block whichever portal block was found.
            links.link(entry, new SkyPortalLinks.End(destLevel.dimension(),
                    SkyPortalLinks.canonical(destLevel, arrival)));
        }

        // Arrive with no velocity, keeping the traveller's facing.
        return new PortalInfo(Vec3.atBottomCenterOf(arrival), Vec3.ZERO,
                entity.getYRot(), entity.getXRot());
    }

    @Override
    public Entity placeEntity(Entity entity, ServerLevel currentLevel, ServerLevel destLevel,
                              float yaw, Function<Boolean, Entity> repositionEntity) {
        // The false argument is Forge's spawn-portal flag, so no vanilla portal is generated;
        // position and rotation come from the PortalInfo above.
        Entity placed = repositionEntity.apply(false);
        // Keep the arrival portal from sending the entity straight back.
        placed.setPortalCooldown();
        return placed;
    }

    @Override
    public boolean isVanilla() {
        return false;
    }

    // ---- arrival pad discovery / construction --------------------------------------------

    /** A reusable portal near {@code near}, or a freshly built one. Returns the arrival position. */
    private static BlockPos findOrCreate(ServerLevel level, BlockPos near) {
        // The first search uses the clamped raw position, so an existing portal within
        // SEARCH_RADIUS is reused even when the traveller is over void.
        BlockPos found = findNear(level, near);
        if (found != null) {
            return found;
        }
        // Nothing near the raw spot: move to solid ground, look again there, then build there.
        BlockPos ground = groundFor(level, near);
        // When ground equals near the second search would repeat the same query, so it is skipped.
        // In the Sky Realm, ground may be an island centre far from near, where a different portal
        // can be in range.
        if (!ground.equals(near)) {
            found = findNear(level, ground);
            if (found != null) {
                return found;
            }
        }
        return build(level, ground);
    }

    /** The nearest Sky Portal block within {@link #SEARCH_RADIUS} (lowest on ties), canonicalised, or null. */
    @Nullable
    private static BlockPos findNear(ServerLevel level, BlockPos near) {
        PoiManager poi = level.getPoiManager();
        // Make sure the POI data around the spot is loaded before searching it.
        poi.ensureLoadedAndValid(level, near, SEARCH_RADIUS);
        // getInSquare covers a square, so a portal up to 64 blocks along both X and Z, about 90
        // diagonally, can be found. The block-state filter drops stale POI entries whose block is
        // no longer a Sky Portal. Ties on squared distance go to the lower Y.
        return poi.getInSquare(type -> type.is(ModPoiTypes.SKY_PORTAL_KEY),
                        near, SEARCH_RADIUS, PoiManager.Occupancy.ANY)
                .map(PoiRecord::getPos)
                .filter(p -> level.getBlockState(p).is(ModBlocks.SKY_PORTAL.get()))
                .min(Comparator.<BlockPos>comparingDouble(p -> p.distSqr(near))
                        .thenComparingInt(Vec3i::getY))
                .map(p -> SkyPortalLinks.canonical(level, p))
                .orElse(null);
    }

    /**
     * The ground position for a preferred spot. In the Sky Realm the spot is moved to the
     * nearest island centre, if there is one.
     */
    private static BlockPos groundFor(ServerLevel level, BlockPos near) {
        int x = near.getX();
        int z = near.getZ();
        if (level.dimension() == ModDimensions.SKY_REALM) {
            BlockPos island = SkyRealmVoidRescueEvents.nearestIslandCentre(level, x, z);
            if (island != null) {
                x = island.getX();
                z = island.getZ();
            }
        }
        // Load the chunk so its heightmap can be read.
        level.getChunk(x >> 4, z >> 4);
        // This heightmap gives the first free Y above the top solid or fluid block, ignoring
        // leaves. For example, terrain topped at 63 gives 64; the floor goes at 64 and the
        // portal's lowest block at 65.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // Open void returns the minimum height: fall back to a fixed level.
        if (y <= level.getMinBuildHeight() + 1) {
            // For example, over open void in the Sky Realm the pad floor is laid at Y 120,
            // elsewhere at 70.
            y = level.dimension() == ModDimensions.SKY_REALM ? 120 : 70;
        }
        // Near the build ceiling the portal frame wouldn't fit; keep it a few blocks clear.
        y = Math.min(y, level.getMaxBuildHeight() - 6);
        return new BlockPos(x, y, z);
    }

    /**
     * Builds a landing pad above {@code ground}: a 4x3 glowstone floor, cleared air on both
     * sides, and a glowstone-framed 2x3 Sky Portal on the X axis. Returns the lowest portal block.
     */
    private static BlockPos build(ServerLevel level, BlockPos ground) {
        BlockState floor = Blocks.GLOWSTONE.defaultBlockState();
        BlockPos pad = ground.above();

        // 4x3 floor, with the space on both sides of the frame cleared to air.
        for (int dx = -1; dx <= 2; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                level.setBlockAndUpdate(pad.offset(dx, -1, dz), floor);
                for (int dy = 0; dy <= 3; dy++) {
                    if (dz != 0) {
                        level.setBlockAndUpdate(pad.offset(dx, dy, dz),
                                Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }

        // Glowstone frame around the 2x3 opening.
        for (int dx = -1; dx <= 2; dx++) {
            for (int dy = -1; dy <= 3; dy++) {
                // Only the rim of the 4 by 5 grid at dz 0 becomes glowstone. The inner 2x3 cells
                // are cleared to air here and filled with portal blocks next. The dy -1 row lies
                // on the floor row.
                boolean edge = dx == -1 || dx == 2 || dy == -1 || dy == 3;
                level.setBlockAndUpdate(pad.offset(dx, dy, 0),
                        edge ? floor : Blocks.AIR.defaultBlockState());
            }
        }

        // Fill the 2x3 portal mouth; flags 18 send the change to clients without neighbour shape updates.
        BlockState mouth = ModBlocks.SKY_PORTAL.get().defaultBlockState()
                .setValue(SkyPortalBlock.AXIS, Direction.Axis.X);
        // The mouth cells dx 0..1, dy 0..2 fill exactly the opening left by the frame loop. pad,
        // the dx 0 dy 0 cell, is what the method returns.
        for (int dx = 0; dx <= 1; dx++) {
            for (int dy = 0; dy <= 2; dy++) {
                level.setBlock(pad.offset(dx, dy, 0), mouth, 18);
            }
        }
        return pad;
    }
}
