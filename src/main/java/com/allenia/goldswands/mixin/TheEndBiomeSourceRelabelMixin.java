/*
 * Hooks the return of TheEndBiomeSource's noise-biome lookup. When the result is one of three
 * cached vanilla End biomes, it swaps in one of the mod's End biome holders, chosen by
 * EndBiomeLayout.biomeAt at the matching block position. No swap happens until goldswands$resolve
 * succeeds. That method looks up the mod's keys and the three vanilla biomes in the current
 * server's biome registry and keeps them in static fields tied to that server instance. If any mod
 * key is missing, the lookup fails and every result stays vanilla.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.worldgen.EndBiomeLayout;
import com.allenia.goldswands.worldgen.ModBiomes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.TheEndBiomeSource;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Relabels the End's HIGHLANDS / MIDLANDS / BARRENS cells into the mod's named End biomes using the
 * mod's own zone map ({@link EndBiomeLayout#biomeAt}).
 *
 * <p>Every other End biome is returned unchanged. The returned holders are registry references, so
 * anything comparing biomes by holder identity still sees real registered biomes.
 */
@Mixin(TheEndBiomeSource.class)
public abstract class TheEndBiomeSourceRelabelMixin {

    /** Our End biomes, index-aligned with {@link EndBiomeLayout}'s zones. */
    private static List<Holder<Biome>> goldswands$endBiomes;
    /**
     * Compared by reference against the value of the returned holder; set in goldswands$resolve
     * only after every mod key has been found.
     */
    private static Biome goldswands$highlands, goldswands$midlands, goldswands$barrens;
    /**
     * The server the cached fields were built for; when the current server is a different object,
     * the registry lookup is redone.
     */
    private static MinecraftServer goldswands$cachedFor;

    @Inject(method = "getNoiseBiome(IIILnet/minecraft/world/level/biome/Climate$Sampler;)Lnet/minecraft/core/Holder;",
            at = @At("RETURN"), cancellable = true)
    private void goldswands$relabel(int x, int y, int z, Climate.Sampler sampler,
                                    CallbackInfoReturnable<Holder<Biome>> cir) {
        Holder<Biome> vanilla = cir.getReturnValue();
        // The vanilla result stands when it is null or fails the m_203633_ check. It also stands
        // when goldswands$resolve fails, which happens when there is no current server or when a
        // mod biome is not registered.
        if (vanilla == null || !vanilla.m_203633_() || !goldswands$resolve()) return;

        Biome v = vanilla.m_203334_();
        // Only the three cached biomes are relabelled, compared by identity, so every other End
        // biome passes through untouched.
        if (v != goldswands$highlands && v != goldswands$midlands && v != goldswands$barrens) return;

        // biome coords → block coords (<<2)
        int index = EndBiomeLayout.biomeAt(x << 2, z << 2);
        // A -1 from biomeAt, or an index past the end of the list, keeps the vanilla biome instead
        // of throwing.
        if (index != -1 && index < goldswands$endBiomes.size()) {
            cir.setReturnValue(goldswands$endBiomes.get(index));
        }
    }

    /** Resolves the End's three vanilla cases and our named biomes for the current server; once per server. */
    private static boolean goldswands$resolve() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return false;
        // Cache hit only when both the server object matches and the list has been built;
        // otherwise the lookup below runs again.
        if (goldswands$cachedFor == server && goldswands$endBiomes != null) return true;

        Registry<Biome> registry = server.m_206579_().m_175515_(Registries.f_256952_);
        List<Holder<Biome>> list = new ArrayList<>();
        for (ResourceKey<Biome> key : ModBiomes.END_BIOMES) {
            Optional<Holder.Reference<Biome>> holder = registry.m_203636_(key);
            if (holder.isEmpty()) return false; // not registered on this server — leave terrain vanilla
            list.add(holder.get());
        }
        goldswands$highlands = registry.m_6246_(Biomes.f_48164_);
        goldswands$midlands = registry.m_6246_(Biomes.f_48163_);
        goldswands$barrens = registry.m_6246_(Biomes.f_48165_);
        // An immutable copy is stored, and cachedFor is set last, so a lookup that returned false
        // earlier never marks the cache valid.
        goldswands$endBiomes = List.copyOf(list);
        goldswands$cachedFor = server;
        return true;
    }
}
