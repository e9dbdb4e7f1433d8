package com.allenia.goldswands.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * /oredebug — investigates why certain ores aren't generating for the player's current
 * biome. For each of the 6 ores in question (Dracosite, Manaite x3 layers, Fossil upper/
 * lower) this:
 *   1. Checks whether its PlacedFeature is registered in the level's registry at all.
 *   2. Checks whether that PlacedFeature is part of THIS biome's generation settings —
 *      a registered feature still won't generate if no biome includes it.
 *   3. Attempts an immediate generation right where the player is standing
 *      (placing the feature with the level's real ChunkGenerator and random source),
 *      reporting whether it actually placed anything nearby, independent of whether
 *      the biome wiring above is also correct.
 */
public class OreDebugCommand {

    private static final java.util.Map<String, ResourceLocation> TARGET_PLACED_FEATURES = java.util.Map.of(
            "Dracosite Ore",        new ResourceLocation("goldswands", "ore_dracosite"),
            "Manaite Ore (middle)", new ResourceLocation("goldswands", "ore_manaite_middle"),
            "Manaite Ore (small)",  new ResourceLocation("goldswands", "ore_manaite_small"),
            "Manaite Ore (upper)",  new ResourceLocation("goldswands", "ore_manaite_upper"),
            "Fossil Block (upper)", new ResourceLocation("goldswands", "ore_fossil_block_upper"),
            "Fossil Block (lower)", new ResourceLocation("goldswands", "ore_fossil_block_lower")
    );

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("oredebug")
                .requires(src -> src.m_6761_(ModCommandPermissions.CHEAT))
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    ServerLevel level = player.m_284548_();
                    BlockPos pos = player.m_20183_();

                    Holder<Biome> biomeHolder = level.m_204166_(pos);
                    BiomeGenerationSettings genSettings = biomeHolder.m_203334_().m_47536_();
                    ChunkGenerator generator = level.m_7726_().m_8481_();
                    RandomSource random = level.m_213780_();

                    ctx.getSource().m_288197_(
                            () -> Component.m_237113_("Biome: " + biomeHolder.m_203543_()
                                    .map(k -> k.m_135782_().toString()).orElse("unknown")),
                            false);

                    for (var entry : TARGET_PLACED_FEATURES.entrySet()) {
                        ResourceKey<PlacedFeature> key =
                                ResourceKey.m_135785_(Registries.f_256988_, entry.getValue());
                        Holder<PlacedFeature> holder = level.m_9598_()
                                .m_175515_(Registries.f_256988_)
                                .m_203636_(key).orElse(null);

                        if (holder == null) {
                            ctx.getSource().m_81352_(
                                    Component.m_237113_(entry.getKey() + ": NOT REGISTERED "
                                            + "(" + entry.getValue() + " missing entirely)"));
                            continue;
                        }

                        boolean wiredIntoBiome = genSettings.m_186658_(holder.m_203334_());

                        boolean placed = holder.m_203334_().m_226377_(level, generator, random, pos);

                        ctx.getSource().m_288197_(
                                () -> Component.m_237113_(entry.getKey() + ": "
                                        + "biome-wired=" + (wiredIntoBiome ? "YES" : "no")
                                        + ", forced-place=" + (placed ? "placed a block nearby" : "found no valid spot")),
                                false);
                    }
                    return 1;
                })
        );
    }
}
