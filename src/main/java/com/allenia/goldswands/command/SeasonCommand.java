/*
 * Gives a season command that reports or flips the Holiday and New Year's flags kept in
 * SeasonState. Every change goes through holiday or newYears, which ask SeasonState to set the
 * flag for the server and treat a false reply as no change. In that case the caller gets a failure
 * message and 0; otherwise every player receives a styled broadcast and the result is 1.
 */
package com.allenia.goldswands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.allenia.goldswands.season.SeasonState;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/** {@code /season new years | holiday | off | clear} and {@code /season} to check. */
public class SeasonCommand {

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("season")
				.requires(src -> src.m_6761_(3))
				.executes(ctx -> {
					// With no subcommand it lists the active seasons, and 'none' appears only when
					// both flags are false; for example, Holiday alone gives 'Seasons on: Holiday
					// '.
					ctx.getSource().m_288197_(() -> Component.m_237113_("Seasons on: "
							+ (SeasonState.holiday() ? "Holiday " : "")
							+ (SeasonState.newYears() ? "New Year's " : "")
							+ (!SeasonState.holiday() && !SeasonState.newYears() ? "none" : "")), false);
					return 1;
				})
				.then(Commands.m_82127_("holiday").executes(ctx -> holiday(ctx.getSource(), true)))
				.then(Commands.m_82127_("new").then(Commands.m_82127_("years")
						.executes(ctx -> newYears(ctx.getSource(), true))))
				.then(Commands.m_82127_("clear").executes(ctx -> {
					// clear and bare off behave the same. Both setters always run, so each flag is
					// switched off on its own and the result counts how many changed, from 0 to 2.
					// If only Holiday was on, the result is 1 and a failure message is still sent
					// for New Year's.
					return holiday(ctx.getSource(), false) + newYears(ctx.getSource(), false);
				}))
				.then(Commands.m_82127_("off")
						.executes(ctx -> {
							int a = holiday(ctx.getSource(), false);
							int b = newYears(ctx.getSource(), false);
							return a + b;
						})
						.then(Commands.m_82127_("holiday").executes(ctx -> holiday(ctx.getSource(), false)))
						.then(Commands.m_82127_("new").then(Commands.m_82127_("years")
								.executes(ctx -> newYears(ctx.getSource(), false))))));
	}

	private static int holiday(CommandSourceStack src, boolean on) {
		MinecraftServer server = src.m_81377_();
		// setHoliday's boolean is read as whether the state actually changed, so turning on an
		// already-on season reports that it is already on and sends no broadcast.
		if (!SeasonState.setHoliday(server, on)) {
			src.m_81352_(Component.m_237113_(on ? "The Holiday season is already on."
					: "The Holiday season isn't on."));
			return 0;
		}
		broadcast(server, on
				? Component.m_237113_("\u2744 The Holiday season has begun! \u2744")
						.m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD)
				: Component.m_237113_("The Holiday season is over.").m_130940_(ChatFormatting.GRAY));
		return 1;
	}

	private static int newYears(CommandSourceStack src, boolean on) {
		MinecraftServer server = src.m_81377_();
		// Same contract as holiday: a false reply from setNewYears gives 0 with no broadcast.
		if (!SeasonState.setNewYears(server, on)) {
			src.m_81352_(Component.m_237113_(
					on ? "The New Year's season is already on." : "The New Year's season isn't on."));
			return 0;
		}
		broadcast(server, on
				? Component.m_237113_("\u2726 The New Year's season has begun! Watch the countdown. \u2726")
						.m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)
				: Component.m_237113_("The New Year's season is over.").m_130940_(ChatFormatting.GRAY));
		return 1;
	}

	/**
	 * Sends to every player through the server's player list, with false as the second argument.
	 */
	private static void broadcast(MinecraftServer server, Component msg) {
		server.m_6846_().m_240416_(msg, false);
	}
}
