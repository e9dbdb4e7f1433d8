/*
 * Post-processes possibleBiomes() on BiomeSource. For End and multi-noise sources it copies the
 * returned set, appends mod biome holders looked up by key in the server's Registry<Biome>, and
 * returns an immutable result. Each source instance caches its augmented set together with the
 * base set and server it was built from. Nether detection is cached once in static fields shared
 * by all sources. Keys missing from the registry are skipped, and nothing changes when no server
 * is running or the base set is null.
 */
package com.allenia.goldswands.mixin;

import com.google.common.collect.ImmutableSet;
import com.allenia.goldswands.worldgen.ModBiomes;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.TheEndBiomeSource;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the mod biomes to the {@code possibleBiomes()} set of End and
 * multi-noise biome sources. End sources get the mod End biomes; multi-noise
 * sources that contain vanilla forest get the Dracosian forest, and those that
 * are not Nether sources get the decayed forest and the floating-island
 * biomes. Other sources are left alone.
 */
@Mixin(BiomeSource.class)
public abstract class BiomeSourcePossibleBiomesMixin {
    /**
     * Last augmented result for this source instance; it is reused only while
     * goldswands$augmentedFrom and goldswands$builtFor both still match.
     */
    @Unique
    private Set<Holder<Biome>> goldswands$augmented;
    /**
     * The exact base set the cached result was built from, compared by reference, so a new set
     * object from vanilla forces a rebuild even when its contents are equal.
     */
    @Unique
    private Set<Holder<Biome>> goldswands$augmentedFrom;
    /**
     * Server the cached result was built for; a different server instance invalidates the cache,
     * because the holders came from that server's registry.
     */
    @Unique
    private MinecraftServer goldswands$builtFor;
    /**
     * Biome values for the five keys listed in goldswands$isNetherSource, shared by every
     * BiomeSource and rebuilt when goldswands$netherCachedFor no longer matches the server.
     */
    private static Set<Biome> goldswands$netherBiomes;
    private static MinecraftServer goldswands$netherCachedFor;

    @Inject(method = "possibleBiomes", at = @At("RETURN"), cancellable = true)
    private void goldswands$addModBiomes(CallbackInfoReturnable<Set<Holder<Biome>>> cir) {
        boolean theEnd = (Object) this instanceof TheEndBiomeSource;
        if (!theEnd && !((Object) this instanceof MultiNoiseBiomeSource)) {
            return; // only multi-noise and End sources
        }
        // Holders are looked up from the running server's registries, so without a server the
        // vanilla set is returned unchanged.
        MinecraftServer server =
                ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        Set<Holder<Biome>> existing = cir.getReturnValue();
        if (existing == null) {
            return;
        }
        // Cache the augmented set keyed on the exact base set it was built
        // from and the server it was built for.
        if (goldswands$augmented != null && goldswands$augmentedFrom == existing
                && goldswands$builtFor == server) {
            cir.setReturnValue(goldswands$augmented);
            return;
        }
        // LinkedHashSet keeps vanilla's order and appends mod biomes after it; a biome already
        // present is not added a second time.
        Set<Holder<Biome>> augmented = new LinkedHashSet<>(existing);
        if (theEnd) {
            for (ResourceKey<Biome> key : ModBiomes.END_BIOMES) {
                goldswands$add(server, augmented, key);
            }
            // End sources return here, so they never receive the forest or floating-island biomes.
            goldswands$augmented = ImmutableSet.copyOf(augmented);
            goldswands$augmentedFrom = existing;
            goldswands$builtFor = server;
            cir.setReturnValue(goldswands$augmented);
            return;
        }
        // Decide Nether-ness from the source's own biomes, not the dimension
        // key.
        boolean nether = goldswands$isNetherSource(server, existing);
        // Only sources that list vanilla forest get the Dracosian forest.
        if (existing.stream().anyMatch(h -> h.m_203565_(Biomes.f_48205_))) {
            // For example, a multi-noise source that lists Biomes.f_48205_ gains DRACOSIAN_FOREST,
            // while one that does not list it gets no Dracosian forest even if it is not a Nether
            // source.
            goldswands$add(server, augmented, ModBiomes.DRACOSIAN_FOREST);
        }
        // This check is independent of the forest check above: every non-Nether multi-noise source
        // gets these four, and a Nether source that lists Biomes.f_48205_ still gets only the
        // Dracosian forest.
        if (!nether) {
            goldswands$add(server, augmented, ModBiomes.DECAYED_FOREST);
            // The floating-island family.
            goldswands$add(server, augmented, ModBiomes.FLOATING_ISLANDS);
            goldswands$add(server, augmented, ModBiomes.FLOATING_ISLANDS_HAVEN);
            goldswands$add(server, augmented, ModBiomes.FLOATING_ISLES);
        }
        // ImmutableSet.copyOf keeps insertion order. The three cache fields are written together,
        // so the next call with the same base set and server returns this set directly.
        goldswands$augmented = ImmutableSet.copyOf(augmented);
        goldswands$augmentedFrom = existing;
        goldswands$builtFor = server;
        cir.setReturnValue(goldswands$augmented);
    }

    /**
     * Resolves the key in the server's Registry<Biome> via m_203636_ and adds the holder only when
     * one is present, so an unregistered key adds nothing and raises no error.
     */
    private static void goldswands$add(MinecraftServer server, Set<Holder<Biome>> set,
                                        ResourceKey<Biome> biome) {
        Registry<Biome> biomes = server.m_206579_()
                .m_175515_(Registries.f_256952_);
        biomes.m_203636_(biome).ifPresent(set::add);
    }

    /**
     * Returns true when any holder in the base set passes m_203633_ and has a value among the
     * cached biomes for the five listed Biomes keys. Matching is by Biome value, not by key.
     */
    private static boolean goldswands$isNetherSource(MinecraftServer server,
                                                      Set<Holder<Biome>> existing) {
        // Built lazily on first use and rebuilt whenever the server instance differs from the one
        // the cache was built for.
        if (goldswands$netherBiomes == null || goldswands$netherCachedFor != server) {
            Registry<Biome> biomes = server.m_206579_()
                    .m_175515_(Registries.f_256952_);
            Set<Biome> nether = new HashSet<>();
            for (ResourceKey<Biome> key : List.of(
                    Biomes.f_48209_, Biomes.f_48199_, Biomes.f_48200_, Biomes.f_48201_, Biomes.f_48175_)) {
                biomes.m_203636_(key).ifPresent(h -> nether.add(h.m_203334_()));
            }
            goldswands$netherBiomes = nether;
            goldswands$netherCachedFor = server;
        }
        // If none of the five keys resolved, no source can count as Nether, so every multi-noise
        // source gets the non-Nether additions.
        if (goldswands$netherBiomes.isEmpty()) {
            return false;
        }
        for (Holder<Biome> holder : existing) {
            // Holders that fail m_203633_ are skipped before m_203334_ is called on them.
            if (holder.m_203633_() && goldswands$netherBiomes.contains(holder.m_203334_())) {
                return true;
            }
        }
        return false;
    }
}
