/*
 * Registers two command trees, maxRaid and raid, whose branches parse their arguments and hand off
 * to static RaidManager methods, passing the source's server and player; each executes lambda
 * returns the manager's int result as the command result. Boss arguments are suggested from
 * RaidManager.bosses for the current server. Difficulty is an integer that the argument type
 * limits to 1 through 3, so RaidManager never sees 0 or 4 from here.
 */
package com.allenia.goldswands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.allenia.goldswands.raid.RaidManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;

public class RaidCommand {
	
	@SuppressWarnings("null")
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// maxRaid has two forms: random with only a difficulty, which goes to startMaxRandom, and
		// a boss id plus difficulty, which goes to startMax. The requires predicate on the root
		// applies to both forms.
		dispatcher.register(Commands.m_82127_("maxRaid")
				.requires(src -> src.m_6761_(3))
				.then(Commands.m_82127_("random")
						.then(Commands.m_82129_("difficulty", IntegerArgumentType.integer(1, 3))
								.executes(ctx -> RaidManager.startMaxRandom(ctx.getSource().m_230896_(),
										ctx.getSource().m_81377_(), IntegerArgumentType.getInteger(ctx, "difficulty")))))
				.then(Commands.m_82129_("boss", ResourceLocationArgument.m_106984_())
						.suggests((ctx, b) -> SharedSuggestionProvider.m_82926_(
								RaidManager.bosses(ctx.getSource().m_81377_()), b))
						.then(Commands.m_82129_("difficulty", IntegerArgumentType.integer(1, 3))
								.executes(ctx -> RaidManager.startMax(ctx.getSource().m_230896_(),
										ctx.getSource().m_81377_(),
										ResourceLocationArgument.m_107011_(ctx, "boss"),
										IntegerArgumentType.getInteger(ctx, "difficulty"))))));
		// Under raid, join and leave are limited by the method-reference predicate and act on the
		// source's player. start, begin and cancel each carry their own requires predicate with 3,
		// so status is the only branch with no gate.
		dispatcher.register(Commands.m_82127_("raid")
				.then(Commands.m_82127_("join")
						.requires(CommandSourceStack::m_230897_)
						.executes(ctx -> RaidManager.join(ctx.getSource().m_81375_())))
				.then(Commands.m_82127_("leave")
						.requires(CommandSourceStack::m_230897_)
						.executes(ctx -> RaidManager.leave(ctx.getSource().m_81375_())))
				.then(Commands.m_82127_("status").executes(ctx -> {
					// The message is supplied by RaidManager::status with false as the second
					// argument, and the command always returns 1 whatever the text says.
					ctx.getSource().m_288197_(RaidManager::status, false);
					return 1;
				}))
				.then(Commands.m_82127_("start")
						.requires(src -> src.m_6761_(3))
						.then(Commands.m_82129_("boss", ResourceLocationArgument.m_106984_())
								.suggests((ctx, b) -> SharedSuggestionProvider.m_82926_(
										RaidManager.bosses(ctx.getSource().m_81377_()), b))
								.then(Commands.m_82129_("difficulty", IntegerArgumentType.integer(1, 3))
										.executes(ctx -> RaidManager.start(ctx.getSource().m_230896_(),
												ctx.getSource().m_81377_(),
												ResourceLocationArgument.m_107011_(ctx, "boss"),
												IntegerArgumentType.getInteger(ctx, "difficulty"))))))
				.then(Commands.m_82127_("begin")
						.requires(src -> src.m_6761_(3))
						.executes(ctx -> RaidManager.begin(ctx.getSource().m_81377_())))
				.then(Commands.m_82127_("cancel")
						.requires(src -> src.m_6761_(3))
						.executes(ctx -> {
							int r = RaidManager.cancel(ctx.getSource().m_81377_());
							// A 0 from RaidManager.cancel is taken to mean nothing was running and
							// adds a failure message; the value is passed through unchanged either
							// way.
							if (r == 0) ctx.getSource().m_81352_(Component.m_237113_("No raid is running."));
							return r;
						})));
	}
}
