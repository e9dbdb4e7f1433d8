// Stand-in for Minecraft's BanPlayerCommands: /ban <targets> [reason] (operators) adds each profile to the server's ban list and disconnects the player if online.
package net.minecraft.server.commands;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.UserBanList;
import net.minecraft.server.players.UserBanListEntry;

public class BanPlayerCommands {
    private static final SimpleCommandExceptionType ERROR_ALREADY_BANNED = new SimpleCommandExceptionType(Component.m_264642_("commands.ban.failed", "Nothing changed. The player is already banned"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The reason is taken as plain text, while Minecraft's command parses it as a message
        // argument that can resolve entity selectors.
        dispatcher.register(Commands.m_82127_("ban").requires(s -> s.m_6761_(3))
                .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_())
                        .executes(ctx -> ban(ctx.getSource(), GameProfileArgument.m_94590_(ctx, "targets"), null))
                        .then(Commands.m_82129_("reason", StringArgumentType.greedyString())
                                .executes(ctx -> ban(ctx.getSource(), GameProfileArgument.m_94590_(ctx, "targets"), StringArgumentType.getString(ctx, "reason"))))));
    }

    private static int ban(CommandSourceStack source, Collection<GameProfile> profiles, String reason) throws CommandSyntaxException {
        UserBanList bans = source.m_81377_().m_6846_().m_11295_();
        int n = 0;
        for (GameProfile profile : profiles) {
            if (bans.m_11406_(profile)) continue;
            UserBanListEntry entry = new UserBanListEntry(profile, null, source.m_81357_(), null, reason);
            bans.m_11381_(entry);
            n++;
            source.m_288197_(() -> Component.m_264642_("commands.ban.success", "Banned %s: %s", profile.getName(), entry.m_10966_()), true);
            ServerPlayer online = source.m_81377_().m_6846_().m_11259_(profile.getId());
            if (online != null) online.f_8906_.m_9942_(Component.m_264642_("multiplayer.disconnect.banned", "You are banned from this server."));
        }
        if (n == 0) throw ERROR_ALREADY_BANNED.create();
        return n;
    }
}
