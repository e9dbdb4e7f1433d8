/*
 * Provides setServerEco, which stores the economy on/off flag in ServerEcoState and then pushes
 * the change out. Every online player is sent their command tree again, so commands gated on the
 * flag, such as /sell, appear or vanish, and EcoSync.sendAll then updates clients.
 */
package com.allenia.goldswands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.allenia.goldswands.economy.EcoSync;
import com.allenia.goldswands.economy.ServerEcoState;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/** Switch for the economy ({@code /setServerEco <bool>}). */
public class SetServerEcoCommand {

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("setServerEco")
				.requires(src -> src.m_6761_(2))
				.then(Commands.m_82129_("enabled", BoolArgumentType.bool())
						.executes(ctx -> {
							boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
							MinecraftServer server = ctx.getSource().m_81377_();
							// The flag must be set before the trees are resent, because predicates
							// like SellCommand.available are checked while each player's tree is
							// built. Reversing the order would send the old view.
							ServerEcoState.setEnabled(server, enabled);
							// Resend command trees so /sell shows/hides live.
							server.m_6846_().m_11314_().forEach(
									p -> server.m_129892_().m_82095_(p));
							EcoSync.sendAll(server);
							// Unlike the other commands here, the feedback is sent with true as
							// the second argument.
							ctx.getSource().m_288197_(
									() -> Component.m_237113_("Server economy "
											+ (enabled ? "enabled." : "disabled.")), true);
							return 1;
						})));
	}
}
