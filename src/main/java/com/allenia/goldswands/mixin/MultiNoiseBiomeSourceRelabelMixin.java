package com.allenia.goldswands.mixin;

import com.allenia.goldswands.worldgen.BiomeCellGrid;
import com.allenia.goldswands.worldgen.FloatingIslandRegions;
import com.allenia.goldswands.worldgen.ModBiomes;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Server-side biome source hook:
 *
 *   - Relabels a quart as one of the floating-island biomes, but ONLY when the
 *     floating-island region noise at that quart places it in an island region
 *     and the quart sits well above the terrain surface.
 *   - Hard-excludes Nether biomes from any swap.
 *   - Replaces Forest inside Dracosian cells with Dracosian Forest.
 *   - Replaces non-excluded biomes inside decayed cells with Decayed Forest.
 */
@Mixin(MultiNoiseBiomeSource.class)
public abstract class MultiNoiseBiomeSourceRelabelMixin {

    /**
     * Block buffer above the terrain top before an island biome can appear.
     */
    private static final int GOLDSWANDS_SKY_MARGIN = 24;

    private static Holder<Biome> goldswands$islands;
    private static Holder<Biome> goldswands$haven;
    private static Holder<Biome> goldswands$isles;
    private static Holder<Biome> goldswands$dracosianForest;
    private static Holder<Biome> goldswands$decayedForest;
    private static Set<Biome> goldswands$netherBiomes;
    private static Set<Biome> goldswands$decayedExcluded;
    private static MinecraftServer goldswands$cachedServer;

    /**
     * Per-chunk terrain-top cache used by the open-sky gate. Cleared whenever
     * the server instance changes. The key encodes (chunkX, chunkZ) as a
     * single long.
     */
    private static final java.util.concurrent.ConcurrentHashMap<Long, Integer>
            goldswands$terrainTops = new java.util.concurrent.ConcurrentHashMap<>();

    @Inject(method = "getNoiseBiome(IIILnet/minecraft/world/level/biome/Climate$Sampler;)Lnet/minecraft/core/Holder;",
            at = @At("RETURN"), cancellable = true)
    private void goldswands$relabel(int x, int y, int z, Climate.Sampler sampler,
                                    CallbackInfoReturnable<Holder<Biome>> cir) {
        Holder<Biome> vanilla = cir.getReturnValue();
        if (vanilla == null) return;
        if (!goldswands$resolve()) return;

        // Never touch the Nether.
        if (goldswands$isNether(vanilla)) return;

        // Island override: only fires when region noise places this quart
        // inside an island region.
        int region = FloatingIslandRegions.regionAtQuart(x, y, z);
        if (region != 0) {
            // Confirm open sky. Island biome status requires being at least
            // topY + GOLDSWANDS_SKY_MARGIN — vanilla biome is kept otherwise.
            if (!goldswands$isOpenSky(x, y, z)) {
                return;
            }
            Holder<Biome> target;
            switch (region) {
                case 2 -> target = goldswands$haven;
                case 3 -> target = goldswands$isles;
                default -> target = goldswands$islands;
            }
            cir.setReturnValue(target);
            return;
        }

        // Dracosian override: Forest inside a Dracosian cell.
        if (vanilla.m_203565_(Biomes.f_48205_)
                && BiomeCellGrid.isDracosianCellAtQuart(x, z)) {
            cir.setReturnValue(goldswands$dracosianForest);
            return;
        }

        // Decayed-forest override: allowed everywhere in a decayed cell
        // except for the biomes in the exclusion list.
        if (BiomeCellGrid.isDecayedCellAtQuart(x, z)
                && goldswands$isDecayedEligible(vanilla)) {
            cir.setReturnValue(goldswands$decayedForest);
        }
    }

    private static boolean goldswands$isDecayedEligible(Holder<Biome> vanilla) {
        if (goldswands$decayedExcluded == null) return false;
        if (!vanilla.m_203633_()) return false;
        return !goldswands$decayedExcluded.contains(vanilla.m_203334_());
    }

    private static boolean goldswands$isOpenSky(int quartX, int quartY, int quartZ) {
        MinecraftServer srv =
                ServerLifecycleHooks.getCurrentServer();
        if (srv == null) return true;
        ServerLevel overworld = srv.m_129783_();
        if (overworld == null) return true;
        // Convert quart → block coords, fetch terrain top via the cached
        // per-chunk heightmap lookup.
        int blockX = quartX << 2;
        int blockZ = quartZ << 2;
        long chunkKey = ((long) (blockX >> 4) << 32) ^ (long) (blockZ >> 4) & 0xFFFF_FFFFL;
        Integer topY = goldswands$terrainTops.get(chunkKey);
        if (topY == null) {
            topY = overworld.m_7726_().m_8481_()
                    .m_214096_(
                            (blockX >> 4) * 16 + 8,
                            (blockZ >> 4) * 16 + 8,
                            Heightmap.Types.WORLD_SURFACE_WG,
                            overworld,
                            overworld.m_7726_().m_214994_());
            goldswands$terrainTops.put(chunkKey, topY);
        }
        int blockY = quartY << 2;
        return blockY >= topY + GOLDSWANDS_SKY_MARGIN;
    }

    private static boolean goldswands$isNether(Holder<Biome> holder) {
        if (goldswands$netherBiomes == null) return false;
        if (!holder.m_203633_()) return false;
        return goldswands$netherBiomes.contains(holder.m_203334_());
    }

    private static boolean goldswands$resolve() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return false;
        if (goldswands$islands == null || server != goldswands$cachedServer) {
            goldswands$islands = goldswands$lookup(server, ModBiomes.FLOATING_ISLANDS);
            goldswands$haven = goldswands$lookup(server, ModBiomes.FLOATING_ISLANDS_HAVEN);
            goldswands$isles = goldswands$lookup(server, ModBiomes.FLOATING_ISLES);
            goldswands$dracosianForest = goldswands$lookup(server, ModBiomes.DRACOSIAN_FOREST);
            goldswands$decayedForest = goldswands$lookup(server, ModBiomes.DECAYED_FOREST);
            goldswands$netherBiomes = goldswands$resolveSet(server, List.of(
                    Biomes.f_48209_,
                    Biomes.f_48199_,
                    Biomes.f_48200_,
                    Biomes.f_48201_,
                    Biomes.f_48175_));
            // Biomes that are never replaced by decayed forest.
            goldswands$decayedExcluded = goldswands$resolveSet(server, List.of(
                    Biomes.f_151785_,
                    Biomes.f_151784_,
                    Biomes.f_220594_,
                    Biomes.f_48174_,
                    Biomes.f_48225_,
                    Biomes.f_48168_,
                    Biomes.f_48171_,
                    Biomes.f_48167_,
                    Biomes.f_48170_,
                    Biomes.f_48166_,
                    Biomes.f_48211_,
                    Biomes.f_48172_,
                    Biomes.f_48208_,
                    Biomes.f_48212_,
                    Biomes.f_48217_,
                    Biomes.f_48148_,
                    Biomes.f_186760_,
                    Biomes.f_48215_
            ));
            goldswands$cachedServer = server;
            goldswands$terrainTops.clear();
        }
        return goldswands$islands != null
                && goldswands$haven != null
                && goldswands$isles != null
                && goldswands$dracosianForest != null
                && goldswands$decayedForest != null;
    }

    private static Set<Biome> goldswands$resolveSet(MinecraftServer server, List<ResourceKey<Biome>> keys) {
        Set<Biome> out = new HashSet<>();
        for (ResourceKey<Biome> key : keys) {
            Holder<Biome> holder = server.m_206579_()
                    .m_175515_(Registries.f_256952_)
                    .m_203636_(key)
                    .orElse(null);
            if (holder != null && holder.m_203633_()) {
                out.add(holder.m_203334_());
            }
        }
        return out;
    }

    private static Holder<Biome> goldswands$lookup(MinecraftServer server, ResourceKey<Biome> key) {
        return server.m_206579_()
                .m_175515_(Registries.f_256952_)
                .m_246971_(key);
    }
}
