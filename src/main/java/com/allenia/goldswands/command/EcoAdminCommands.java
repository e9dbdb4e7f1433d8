/*
 * Registers two commands, setAdmin and removeAdmin, that share one handler and add or remove the
 * named players in the economy admin list. Each profile given is handled on its own. A real change
 * refreshes that player if online and is reported to others; a no-op sends an error for that name
 * only. The command result is the number of profiles that actually changed.
 */
package com.allenia.goldswands.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.allenia.goldswands.economy.EcoAdmins;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class EcoAdminCommands {
	public static void register(CommandDispatcher<net.minecraft.commands.CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("setAdmin")
				.requires(src -> src.m_6761_(3))
				.then(Commands.m_82129_("player", GameProfileArgument.m_94584_())
						.executes(ctx -> run(ctx, true))));

		dispatcher.register(Commands.m_82127_("removeAdmin")
				.requires(src -> src.m_6761_(3))
				.then(Commands.m_82129_("player", GameProfileArgument.m_94584_())
						.executes(ctx -> run(ctx, false))));
	}

	private static int run(CommandContext<net.minecraft.commands.CommandSourceStack> ctx, boolean grant)
			throws CommandSyntaxException {
		Collection<GameProfile> profiles = GameProfileArgument.m_94590_(ctx, "player");
		net.minecraft.commands.CommandSourceStack src = ctx.getSource();
		// The command result is this count; for example three names with one already an admin
		// gives 2.
		int changed = 0;

		for (GameProfile profile : profiles) {
			String name = profile.getName();
			if (grant) {
				// add returns false when the id is already listed, so nothing is refreshed or
				// announced for it.
				if (EcoAdmins.add(src.m_81377_(), profile.getId())) {
					changed++;
					refresh(src, profile);
					src.m_288197_(() -> Component.m_237113_(name + " is now an admin."), true);
				} else {
					src.m_81352_(Component.m_237113_(name + " is already an admin."));
				}
			} else {
				// remove returns false when the id is not listed; this is reported as an error,
				// not a failure of the whole command.
				if (EcoAdmins.remove(src.m_81377_(), profile.getId())) {
					changed++;
					refresh(src, profile);
					src.m_288197_(() -> Component.m_237113_(name + " is no longer an admin."), true);
				} else {
					src.m_81352_(Component.m_237113_(name + " isn't an admin."));
				}
			}
		}
		return changed;
	}

	/** If they're online, refresh them right away. */
	private static void refresh(net.minecraft.commands.CommandSourceStack src, GameProfile profile) {
		ServerPlayer online = src.m_81377_().m_6846_().m_11259_(profile.getId());
		// Offline players get no refresh; the list change alone takes effect for them.
		if (online != null) {
			src.m_81377_().m_6846_().m_11289_(online);
		}
	}
}
