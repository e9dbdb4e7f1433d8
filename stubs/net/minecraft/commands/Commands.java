// Stand-in for Minecraft's Commands: the server's command dispatcher (the vanilla commands the stand-in has: ban, ban-ip, effect give/clear, execute in/run, gamemode, give, kill, summon, teleport/tp; then Forge's RegisterCommandsEvent); runs command lines (Forge's CommandEvent first) and reports errors to the source.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.RegisterCommandsEvent;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSelection selection;

    /** Builds the dispatcher: Forge's RegisterCommandsEvent lets listeners add their commands. */
    public Commands(CommandSelection selection, CommandBuildContext context) {
        this.selection = selection;
        net.minecraft.server.commands.BanIpCommands.register(dispatcher);
        net.minecraft.server.commands.BanPlayerCommands.register(dispatcher);
        net.minecraft.server.commands.EffectCommand.register(dispatcher);
        net.minecraft.server.commands.ExecuteCommand.register(dispatcher);
        net.minecraft.server.commands.GameModeCommand.register(dispatcher);
        net.minecraft.server.commands.GiveCommand.register(dispatcher, context);
        net.minecraft.server.commands.KillCommand.register(dispatcher);
        net.minecraft.server.commands.SummonCommand.register(dispatcher);
        net.minecraft.server.commands.TeleportCommand.register(dispatcher);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, selection, context));
    }

    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }
    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a command line (a leading '/' is dropped); syntax and command errors go to the source as failures. */
    public int m_230957_(CommandSourceStack source, String command) {
        if (command.startsWith("/")) command = command.substring(1);
        ParseResults<CommandSourceStack> parse = dispatcher.parse(command, source);
        try {
            CommandEvent event = new CommandEvent(parse);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                if (event.getException() instanceof Exception ex) throw ex;
                return 1;
            }
            return dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        } catch (Exception e) {
            source.m_81352_(Component.m_264642_("command.failed", "An unexpected error occurred trying to execute that command", new Object[0]).m_130940_(ChatFormatting.RED));
            org.slf4j.LoggerFactory.getLogger(Commands.class).error("Command exception: /{}", command, e);
            return 0;
        }
    }
    /** Sends the command tree to a player (nothing to send without a client connection). */
    public void m_82095_(ServerPlayer player) {}

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }
    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return m_82127_(name); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) { return m_82129_(name, type); }
    public static Predicate<CommandSourceStack> m_288218_(int level) { return s -> s.m_6761_(level); }

    public enum CommandSelection {
        ALL(true, true), DEDICATED(false, true), INTEGRATED(true, false);
        final boolean includeIntegrated, includeDedicated;
        CommandSelection(boolean i, boolean d) { includeIntegrated = i; includeDedicated = d; }
    }
}
