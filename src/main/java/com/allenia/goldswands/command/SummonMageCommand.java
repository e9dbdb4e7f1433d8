package com.allenia.goldswands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.entity.MageSpellPool;
import com.allenia.goldswands.entity.ModEntities;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * {@code /summonmage <spell>} — spawns a {@link MageEntity} on the ground in front of
 * the calling player, facing them, with the chosen special spell already set, so any
 * spell in the Mage pool can be tested in isolation.
 *
 * Uses vanilla {@code Mob.finalizeSpawn} as the spawn hook, so command-spawned Mages
 * go through the same setup as naturally spawned ones.
 */
public class SummonMageCommand {

    /** How far in front of the player the Mage spawns. */
    private static final double SPAWN_DISTANCE_BLOCKS = 4.0;

    private static final SuggestionProvider<CommandSourceStack> SPELL_SUGGESTIONS = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(MageSpellPool.ALL_KEYS, builder);

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("summonmage")
                .requires(src -> src.m_6761_(ModCommandPermissions.CHEAT))
                .then(Commands.m_82129_("spell", StringArgumentType.greedyString())
                        .suggests(SPELL_SUGGESTIONS)
                        .executes(ctx -> summon(ctx.getSource(),
                                StringArgumentType.getString(ctx, "spell")))));
    }

    private static int summon(CommandSourceStack source, String rawKey) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        ServerLevel level = player.m_284548_();

        // Accept both a bare spell name and the namespaced "goldswands:" form; the
        // argument is a free string, so it is normalized here.
        String typed = rawKey.trim();
        String key = typed.contains(":") ? typed : ("goldswands:" + typed);
        if (!MageSpellPool.ALL_KEYS.contains(key)) {
            source.m_81352_(Component.m_237113_("Unknown Mage spell: " + rawKey
                    + " (must be one of the " + MageSpellPool.ALL_KEYS.size()
                    + " keys in the Mage pool — press TAB to list them)"));
            return 0;
        }

        MageEntity mage = ModEntities.MAGE.get().m_20615_(level);
        if (mage == null) {
            source.m_81352_(Component.m_237113_("Failed to create Mage entity."));
            return 0;
        }

        // Spawn in front of the player along their facing direction, on the ground,
        // turned to face them.
        double yawRad = Math.toRadians(player.m_146908_());
        double x = player.m_20185_() + (-Math.sin(yawRad) * SPAWN_DISTANCE_BLOCKS);
        double z = player.m_20189_() + (Math.cos(yawRad) * SPAWN_DISTANCE_BLOCKS);
        int groundY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.m_14107_(x), Mth.m_14107_(z));
        BlockPos pos = new BlockPos(Mth.m_14107_(x), groundY, Mth.m_14107_(z));
        mage.m_7678_(x, groundY, z, player.m_146908_() + 180.0F, 0.0F);

        mage.setSpellKey(key);

        mage.m_6518_(level, level.m_6436_(pos), MobSpawnType.MOB_SUMMONED, null, null);
        level.m_7967_(mage);

        source.m_288197_(() -> Component.m_237113_("Summoned a Mage with " + key + " at "
                + pos.m_123344_()), false);
        return 1;
    }
}
