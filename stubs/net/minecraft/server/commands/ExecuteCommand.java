// Stand-in for Minecraft's ExecuteCommand, the "in" and "run" parts only: /execute in <dimension> run <command> runs the command with the source moved into that dimension's level.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;

public class ExecuteCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("execute").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("in").then(Commands.m_82129_("dimension", DimensionArgument.m_88805_())
                        .then(Commands.m_82127_("run").then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                .executes(ctx -> dispatcher.execute(StringArgumentType.getString(ctx, "command"),
                                        ctx.getSource().m_81327_(DimensionArgument.m_88808_(ctx, "dimension")))))))));
    }
}
