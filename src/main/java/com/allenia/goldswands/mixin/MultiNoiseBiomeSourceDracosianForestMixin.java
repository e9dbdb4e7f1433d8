/*
 * Adds the ModBiomes.DRACOSIAN_FOREST biome to multi-noise biome sources by rewriting results
 * after vanilla has chosen them. A getNoiseBiome result matching Biomes.f_48205_ is replaced when
 * its column falls in a hashed region cell, and collectPossibleBiomes is widened so the
 * replacement is listed among the source's biomes. Both hooks share one static holder cached per
 * server, and neither changes anything while no server is running.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.worldgen.ModBiomes;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiNoiseBiomeSource.class)
public abstract class MultiNoiseBiomeSourceDracosianForestMixin {
    // Quart-space cell size: 512 blocks regions.
    private static final int CELL_SIZE_QUARTS = 128;
    /**
     * Added into every cell hash; changing it moves which cells are selected.
     */
    private static final long SALT = 0x44524143L;

    /**
     * Static, so shared by every biome source; paired with the field below to notice a new server.
     */
    private static Holder<Biome> goldswands$dracosianForest;

    private static MinecraftServer goldswands$cachedServer;

    @Inject(method = "getNoiseBiome(IIILnet/minecraft/world/level/biome/Climate$Sampler;)Lnet/minecraft/core/Holder;", at = @At("RETURN"), cancellable = true)
    private void goldswands$swapForest(int x, int y, int z, Climate.Sampler sampler, CallbackInfoReturnable<Holder<Biome>> cir) {
        Holder<Biome> result = cir.getReturnValue();
        if (!result.m_203565_(Biomes.f_48205_)) {
            return;
        }

        // x and z are quart coordinates and y is ignored, so a selected cell converts the matching
        // biome at every height of its columns.
        if (!goldswands$isDracosianCell(x, z)) {
            return;
        }

        Holder<Biome> dracosian = goldswands$resolveDracosianForest();
        // With no server the vanilla result is kept.
        if (dracosian != null) {
            cir.setReturnValue(dracosian);
        }
    }

    @Inject(method = "collectPossibleBiomes", at = @At("RETURN"), cancellable = true)
    private void goldswands$includeDracosianForestAsPossible(CallbackInfoReturnable<Stream<Holder<Biome>>> cir) {
        Holder<Biome> dracosian = goldswands$resolveDracosianForest();
        if (dracosian == null) {
            return;
        }

        // A stream can be traversed only once, so it is collected, possibly extended, and returned
        // as a fresh stream.
        List<Holder<Biome>> biomes = cir.getReturnValue().collect(Collectors.toList());
        boolean hasForest = biomes.stream().anyMatch(holder -> holder.m_203565_(Biomes.f_48205_));
        // Added only when the source can already produce the replaced biome, and never twice.
        if (hasForest && !biomes.contains(dracosian)) {
            biomes.add(dracosian);
        }
        cir.setReturnValue(biomes.stream());
    }

    // Hashes the cell coordinates; about one cell in eight is selected.
    private static boolean goldswands$isDracosianCell(int quartX, int quartZ) {
        // floorDiv keeps negative coordinates in their own cell: quart -1 gives cell -1 and 127
        // gives cell 0, where truncating division would fold -127 to 127 into cell 0.
        long cellX = Math.floorDiv(quartX, CELL_SIZE_QUARTS);
        long cellZ = Math.floorDiv(quartZ, CELL_SIZE_QUARTS);
        long hash = cellX * 0x4F9939F508L + cellZ * 0x1EF1565BD5L + SALT;
        // Shift-xor and multiply rounds spread the coordinate bits so nearby cells land on
        // scattered residues.
        hash ^= hash >>> 33;
        hash *= 0xFF51AFD7ED558CCDL;
        hash ^= hash >>> 33;
        // floorMod keeps a negative hash within 0 to 7, and only residue 0 selects the cell.
        return Math.floorMod(hash, 8) == 0;
    }

    private static Holder<Biome> goldswands$resolveDracosianForest() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return null;
        }

        // A holder from an earlier server belongs to that server's registries, so the lookup is
        // redone whenever a different server is running.
        if (goldswands$dracosianForest == null || server != goldswands$cachedServer) {
            goldswands$dracosianForest = server.m_206579_()
                    .m_175515_(Registries.f_256952_)
                    .m_246971_(ModBiomes.DRACOSIAN_FOREST);
            goldswands$cachedServer = server;
        }
        return goldswands$dracosianForest;
    }
}
