// Stand-in for Minecraft's BanIpCommands: /ban-ip <address or player> [reason] (operators) adds the address (or the online player's) to the server's IP ban list and disconnects every player on it.
package net.minecraft.server.commands;

import com.google.common.net.InetAddresses;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.IpBanList;
import net.minecraft.server.players.IpBanListEntry;

public class BanIpCommands {
    private static final SimpleCommandExceptionType ERROR_INVALID = new SimpleCommandExceptionType(Component.m_264642_("commands.banip.invalid", "Invalid IP address or unknown player"));
    private static final SimpleCommandExceptionType ERROR_ALREADY_BANNED = new SimpleCommandExceptionType(Component.m_264642_("commands.banip.failed", "Nothing changed. That IP is already banned"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The reason is taken as plain text, while Minecraft's command parses it as a message
        // argument that can resolve entity selectors.
        dispatcher.register(Commands.m_82127_("ban-ip").requires(s -> s.m_6761_(3))
                .then(Commands.m_82129_("target", StringArgumentType.word())
                        .executes(ctx -> ban(ctx.getSource(), StringArgumentType.getString(ctx, "target"), null))
                        .then(Commands.m_82129_("reason", StringArgumentType.greedyString())
                                .executes(ctx -> ban(ctx.getSource(), StringArgumentType.getString(ctx, "target"), StringArgumentType.getString(ctx, "reason"))))));
    }

    private static int ban(CommandSourceStack source, String target, String reason) throws CommandSyntaxException {
        ServerPlayer named = source.m_81377_().m_6846_().m_11255_(target);
        // InetAddresses also accepts IPv6 text, whereas Minecraft's command matches only dotted
        // IPv4 addresses before falling back to a player name.
        String ip = InetAddresses.isInetAddress(target) ? target : named != null ? named.m_9239_() : null;
        if (ip == null) throw ERROR_INVALID.create();
        IpBanList bans = source.m_81377_().m_6846_().m_11299_();
        if (bans.m_11041_(ip)) throw ERROR_ALREADY_BANNED.create();
        IpBanListEntry entry = new IpBanListEntry(ip, null, source.m_81357_(), null, reason);
        bans.m_11381_(entry);
        List<ServerPlayer> affected = source.m_81377_().m_6846_().m_11314_().stream().filter(p -> ip.equals(p.m_9239_())).toList();
        source.m_288197_(() -> Component.m_264642_("commands.banip.success", "Banned IP %s: %s", ip, entry.m_10966_()), true);
        if (!affected.isEmpty())
            source.m_288197_(() -> Component.m_264642_("commands.banip.info", "This ban affects %s player(s): %s", affected.size(),
                    String.join(", ", affected.stream().map(p -> p.m_36316_().getName()).toList())), true);
        for (ServerPlayer p : affected) p.f_8906_.m_9942_(Component.m_264642_("multiplayer.disconnect.ip_banned", "You have been IP banned from this server."));
        return affected.size();
    }
}
