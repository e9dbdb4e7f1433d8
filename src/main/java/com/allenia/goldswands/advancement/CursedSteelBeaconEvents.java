/*
 * Awards why_do_you_hate_yourself to a server player who stands near a qualifying beacon. Every 20
 * ticks, onPlayerTick first returns if the player has already completed the advancement. Otherwise
 * it walks the block entities of the 3x3 chunks around the player's chunk. Each beacon found is
 * tested with inRange, then with isFullCursedSteelBeacon, which checks the beacon's level count
 * and the blocks beneath it. The first beacon that passes both awards the advancement and ends the
 * scan.
 */
package com.allenia.goldswands.advancement;

import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.mixin.BeaconBlockEntityAccessor;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Grants {@code why_do_you_hate_yourself} when a player is near an active beacon powered
 * by a full 4-tier pyramid of Cursed Steel Blocks.
 *
 * <p>Once per second, the beacon block entities in the loaded chunks around each player
 * are scanned until the advancement is done.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class CursedSteelBeaconEvents {

    private static final String ADVANCEMENT = "why_do_you_hate_yourself";
    private static final int FULL_PYRAMID = 4;

    private CursedSteelBeaconEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.f_19797_ % 20 != 0) return;
        if (player.m_5833_()) return;

        Advancement advancement = player.f_8924_
            .m_129889_()
            .m_136041_(new ResourceLocation("goldswands", ADVANCEMENT));
        if (advancement == null) return;
        // This return comes before the loops, so once the advancement is finished no more chunk
        // scans run for this player.
        if (player.m_8960_().m_135996_(advancement).m_8193_()) return;

        Level level = player.m_9236_();
        BlockPos center = player.m_20183_();
        // Shifting right by 4 floor-divides by 16, so block x 35 gives chunk 2 and block x -1
        // gives chunk -1.
        int centerChunkX = center.m_123341_() >> 4;
        int centerChunkZ = center.m_123343_() >> 4;

        for (int chunkX = centerChunkX - 1; chunkX <= centerChunkX + 1; chunkX++) {
            for (int chunkZ = centerChunkZ - 1; chunkZ <= centerChunkZ + 1; chunkZ++) {
                LevelChunk chunk = level.m_7726_().m_7131_(chunkX, chunkZ);
                // A null chunk from the m_7131_ lookup is skipped.
                if (chunk == null) continue;
                for (BlockEntity blockEntity : chunk.m_62954_().values()) {
                    if (!(blockEntity instanceof BeaconBlockEntity beacon)) continue;
                    // inRange is tested first, so the pyramid check, which can read up to 164
                    // block states, runs only for beacons near the player.
                    if (inRange(player, beacon.m_58899_())
                        && isFullCursedSteelBeacon(level, beacon)) {
                        ModAdvancements.award(player, ADVANCEMENT, "full_cursed_steel_beacon");
                        return;
                    }
                }
            }
        }
    }

    /**
     * Tests a box, not a sphere: within 10.5 of the beacon's block center on both x and z, and
     * from 9 below to 6 above the beacon's y. With a beacon at x=100 the center is 100.5, so a
     * player at x=111 passes and one at x=111.1 fails.
     */
    private static boolean inRange(ServerPlayer player, BlockPos beacon) {
        double dx = Math.abs(player.m_20185_() - (beacon.m_123341_() + 0.5D));
        double dz = Math.abs(player.m_20189_() - (beacon.m_123343_() + 0.5D));
        double dy = player.m_20186_() - beacon.m_123342_();
        return dx <= 10.5D && dz <= 10.5D && dy <= 6.0D && dy >= -9.0D;
    }

    private static boolean isFullCursedSteelBeacon(Level level, BeaconBlockEntity beacon) {
        // A beacon with fewer than 4 levels, as read through the accessor, fails before any block
        // is inspected.
        if (((BeaconBlockEntityAccessor) beacon).goldswands$getLevels() < FULL_PYRAMID) return false;
        if (beacon.m_58702_().isEmpty()) return false;

        Block cursedSteel = ModBlocks.CURSED_STEEL_BLOCK.get();
        BlockPos pos = beacon.m_58899_();
        // Layer n is the (2n+1)-wide square n blocks below the beacon: 3x3, 5x5, 7x7 and 9x9, 164
        // blocks in all. Any single block that is not Cursed Steel fails the whole check.
        for (int layer = 1; layer <= FULL_PYRAMID; layer++) {
            int y = pos.m_123342_() - layer;
            for (int x = pos.m_123341_() - layer; x <= pos.m_123341_() + layer; x++) {
                for (int z = pos.m_123343_() - layer; z <= pos.m_123343_() + layer; z++) {
                    if (!level.m_8055_(new BlockPos(x, y, z)).m_60713_(cursedSteel)) return false;
                }
            }
        }
        return true;
    }
}
