// Stand-in for Minecraft's GameModeCommand: /gamemode <mode> [target] sets a player's game mode; the player is told when someone else changed it.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.GameModeArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class GameModeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("gamemode").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("gamemode", GameModeArgument.m_257772_())
                        .executes(ctx -> set(ctx.getSource(), List.of(ctx.getSource().m_81375_()), GameModeArgument.m_258072_(ctx, "gamemode")))
                        .then(Commands.m_82129_("target", EntityArgument.m_91470_())
                                .executes(ctx -> set(ctx.getSource(), EntityArgument.m_91477_(ctx, "target"), GameModeArgument.m_258072_(ctx, "gamemode"))))));
    }

    private static int set(CommandSourceStack source, Collection<ServerPlayer> players, GameType mode) {
        int n = 0;
        for (ServerPlayer p : players) {
            if (!p.m_143403_(mode)) continue;
            n++;
            if (source.m_81373_() == p) {
                source.m_288197_(() -> Component.m_264642_("commands.gamemode.success.self", "Set own game mode to %s", mode.m_151500_()), true);
            } else {
                // The player is told here every time, while Minecraft sends this message only when
                // the sendCommandFeedback game rule is on.
                p.m_213846_(Component.m_264642_("gameMode.changed", "Your game mode has been updated to %s", mode.m_151500_()));
                source.m_288197_(() -> Component.m_264642_("commands.gamemode.success.other", "Set %s's game mode to %s", p.m_5446_(), mode.m_151500_()), true);
            }
        }
        return n;
    }
}
