/*
 * Lets players sell inventory items for money in three ways: opening a SellMenu, selling the
 * main-hand stack, or selling every sellable stack after a two-step confirm. Prices always come
 * from ItemPrices.stackPrice and payment from EcoBalances.add, and the whole command is hidden
 * unless available passes. For sell-all, only the quoted total and an expiry are kept per player
 * in PENDING. Confirm scans the inventory again and sells only if the new total equals the quote;
 * otherwise it sends a fresh prompt.
 */
package com.allenia.goldswands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.allenia.goldswands.economy.EcoBalances;
import com.allenia.goldswands.economy.ItemPrices;
import com.allenia.goldswands.economy.Money;
import com.allenia.goldswands.economy.SellMenu;
import com.allenia.goldswands.economy.ServerEcoState;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** {@code /sell}: the menu, hand-sell, sell-all with hover-list confirm. */
public class SellCommand {

	/**
	 * Lifetime of a sell-all quote in milliseconds. The '30s' in the prompt text is written
	 * separately, so the two must be kept in step.
	 */
	private static final long CONFIRM_MS = 30_000;

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("sell")
				.requires(SellCommand::available)
				.executes(ctx -> openMenu(ctx.getSource().m_81375_()))
				.then(Commands.m_82127_("hand")
						.executes(ctx -> sellHand(ctx.getSource().m_81375_())))
				.then(Commands.m_82127_("all")
						.executes(ctx -> sellAllPrompt(ctx.getSource().m_81375_(), false))
						.then(Commands.m_82127_("confirm")
								.executes(ctx -> sellAllConfirm(ctx.getSource().m_81375_())))));
	}

	// ---- sell all (confirm by re-price, not by stored items) ----

	private record Pending(long total, long expires) {}

	/**
	 * Keyed by player UUID, with at most one quote per player. A new prompt overwrites the old
	 * quote, and confirm removes it whether or not the sale goes ahead. A quote that is never
	 * confirmed stays until that player's next prompt.
	 */
	private static final Map<UUID, Pending> PENDING = new HashMap<>();

	/**
	 * Result of one pass over the inventory list: the summed cents of sellable stacks, the summed
	 * item count, and a count per display string in first-seen order.
	 */
	private record Scan(long total, int count, java.util.Map<String, Integer> names) {}

	private static Scan scan(ServerPlayer player) {
		long total = 0;
		int count = 0;
		java.util.Map<String, Integer> names = new LinkedHashMap<>();
		// Only the f_35974_ list is walked. Stacks outside it are neither priced nor sold, here or
		// in sellAllConfirm.
		for (ItemStack s : player.m_150109_().f_35974_) {
			ItemPrices.StackPrice p = ItemPrices.stackPrice(player.f_8924_, s);
			if (p.verdict() != ItemPrices.Verdict.SELLABLE) continue;
			total += p.cents();
			count += s.m_41613_();
			// Entries are grouped by display string, not by item type; for example, stacks of 64
			// and 10 that show the same name become one entry of 74.
			names.merge(s.m_41786_().getString(), s.m_41613_(), Integer::sum);
		}
		return new Scan(total, count, names);
	}

	private static int sellAllPrompt(ServerPlayer player, boolean changed) {
		Scan scan = scan(player);
		// An empty scan drops any earlier quote so that an old confirm cannot run, and returns 0.
		if (scan.count() == 0) {
			PENDING.remove(player.m_20148_());
			player.m_213846_(Component.m_237113_("You have nothing that can be sold.")
					.m_130940_(ChatFormatting.RED));
			return 0;
		}
		// Only the total and expiry are stored, never the stacks. The per-item list exists only in
		// the hover text.
		PENDING.put(player.m_20148_(), new Pending(scan.total(), System.currentTimeMillis() + CONFIRM_MS));
		// The destructive-confirm convention: hover reveals what "confirm" will do.
		MutableComponent list = Component.m_237113_("Will sell:").m_130940_(ChatFormatting.GOLD);
		int shown = 0;
		for (var e : scan.names().entrySet()) {
			// shown is incremented at the check, so twenty names are listed and reaching a 21st
			// entry adds '...and more' instead.
			if (shown++ == 20) {
				list.m_7220_(Component.m_237113_("\n...and more").m_130940_(ChatFormatting.GRAY));
				break;
			}
			list.m_7220_(Component.m_237113_("\n" + e.getValue() + "x " + e.getKey())
					.m_130940_(ChatFormatting.WHITE));
		}
		// Clicking runs /sell all confirm as the player, and hovering shows the list built above.
		MutableComponent confirm = Component.m_237113_("[Confirm]").m_130938_(s -> s
				.m_131140_(ChatFormatting.GREEN)
				.m_131136_(true)
				.m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/sell all confirm"))
				.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, list)));
		// changed is true only when sellAllConfirm calls back here because the total has drifted.
		player.m_213846_(Component.m_237113_((changed ? "Your inventory changed. " : "")
				+ "Sell " + scan.count() + " item(s) for " + Money.format(scan.total()) + "? ")
				.m_130940_(ChatFormatting.YELLOW).m_7220_(confirm)
				.m_7220_(Component.m_237113_(" (hover to see what, expires in 30s)")
						.m_130940_(ChatFormatting.GRAY)));
		return 1;
	}

	private static int sellAllConfirm(ServerPlayer player) {
		// The quote is removed first, so it can be used only once: an expired confirm still
		// consumes it, and the mismatch path stores a new one through sellAllPrompt.
		Pending pending = PENDING.remove(player.m_20148_());
		if (pending == null || System.currentTimeMillis() > pending.expires()) {
			player.m_213846_(Component.m_237113_("Nothing to confirm. Run /sell all first.")
					.m_130940_(ChatFormatting.RED));
			return 0;
		}
		Scan scan = scan(player);
		// The test compares totals, not items. Swapping one sellable stack for another of the same
		// price passes, and the sale then uses the current inventory, not the quoted contents.
		if (scan.total() != pending.total()) {
			// The quoted total no longer matches: require a fresh quote, never silently.
			return sellAllPrompt(player, true);
		}
		Inventory inv = player.m_150109_();
		long total = 0;
		int count = 0;
		// Each slot is priced again rather than reusing scan. Every sold slot is set to the empty
		// stack, and the summed cents are credited once after the loop.
		for (int i = 0; i < inv.f_35974_.size(); i++) {
			ItemStack s = inv.f_35974_.get(i);
			ItemPrices.StackPrice p = ItemPrices.stackPrice(player.f_8924_, s);
			if (p.verdict() != ItemPrices.Verdict.SELLABLE) continue;
			total += p.cents();
			count += s.m_41613_();
			inv.f_35974_.set(i, ItemStack.f_41583_);
		}
		// EcoBalances.add returns the new balance, which is echoed back to the player.
		long balance = EcoBalances.add(player.f_8924_, player.m_20148_(), total);
		player.m_213846_(Component.m_237113_("Sold " + count + " item(s) for "
				+ Money.format(total) + ". Balance: " + Money.format(balance))
				.m_130940_(ChatFormatting.GREEN));
		return 1;
	}

	/** Only players, and only while the server economy is on. */
	static boolean available(CommandSourceStack src) {
		// Serves as the requires predicate, so the command stops being offered once the economy is
		// off. SetServerEcoCommand resends command trees so that this takes effect live.
		return src.m_230897_() && ServerEcoState.isEnabled(src.m_81377_());
	}

	private static int openMenu(ServerPlayer player) {
		// The menu gets the player's server, while the window id and inventory come from the
		// provider callback.
		player.m_5893_(new SimpleMenuProvider(
				(id, inv, p) -> new SellMenu(id, inv, player.f_8924_),
				Component.m_237113_("Sell Items")));
		return 1;
	}

	
	/**
	 * Hand-sell has no confirm step: the whole held stack is sold at its stackPrice.
	 */
	private static int sellHand(ServerPlayer player) throws CommandSyntaxException {
		ItemStack held = player.m_21205_();
		if (held.m_41619_()) {
			player.m_213846_(Component.m_237113_("You aren't holding anything.")
					.m_130940_(ChatFormatting.RED));
			return 0;
		}
		ItemPrices.StackPrice price = ItemPrices.stackPrice(player.f_8924_, held);
		// HAS_CONTENTS and UNSELLABLE both refuse with 0; any other verdict goes on to the sale.
		if (price.verdict() == ItemPrices.Verdict.HAS_CONTENTS) {
			player.m_213846_(Component.m_237113_("Empty it before selling it.")
					.m_130940_(ChatFormatting.RED));
			return 0;
		}
		if (price.verdict() == ItemPrices.Verdict.UNSELLABLE) {
			player.m_213846_(Component.m_237113_("This item can't be sold.")
					.m_130940_(ChatFormatting.RED));
			return 0;
		}
		// Count and name are taken from the held stack before the main hand is set to the empty
		// stack and the balance is credited.
		int count = held.m_41613_();
		Component name = held.m_41786_();
		player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
		long balance = EcoBalances.add(player.f_8924_, player.m_20148_(), price.cents());
		player.m_213846_(Component.m_237113_("Sold " + count + "x ").m_7220_(name)
				.m_130946_(" for " + Money.format(price.cents()) + ". Balance: "
						+ Money.format(balance))
				.m_130940_(ChatFormatting.GREEN));
		return 1;
	}
}
