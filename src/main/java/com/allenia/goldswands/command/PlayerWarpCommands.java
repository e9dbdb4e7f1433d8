/*
 * Registers three command trees for player-owned warp shops. /newWarp and its confirm step, plus
 * /pWarp spawn, confirm and expand confirm, hand straight to ShopFlow. The /pWarp edit handlers
 * all follow one order: standingIn finds the caller's own shop, the input is checked, a Shop field
 * is written, changed() is called on the server's ShopClaims, and a green reply is sent. Any other
 * /pWarp text is taken as a shop name to warp to. /pwarpconfig shows or sets the shop cost, expand
 * cost and claim gap stored on ShopClaims.
 */
package com.allenia.goldswands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.allenia.goldswands.economy.Money;
import com.allenia.goldswands.economy.pwarp.ShopClaims;
import com.allenia.goldswands.economy.pwarp.ShopFlow;
import com.allenia.goldswands.economy.pwarp.ShopWorld;
import com.allenia.goldswands.economy.pwarp.WarpMenus;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Player-warp commands: {@code /newWarp} and {@code /pWarp}. Edit your shop by standing in it:
 * {@code /pWarp edit ...}. Operators only: {@code /pwarpconfig} to see and change economy settings.
 */
public class PlayerWarpCommands {

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// The bare command and "confirm" call two separate ShopFlow steps, so purchase is a
		// two-command exchange; both nodes share the same requires gate.
		dispatcher.register(Commands.m_82127_("newWarp")
				.requires(src -> EconomyCommands.eco(src) && src.m_230897_())
				.executes(ctx -> ShopFlow.newWarp(ctx.getSource().m_81375_()))
				.then(Commands.m_82127_("confirm")
						.executes(ctx -> ShopFlow.newWarpConfirm(ctx.getSource().m_81375_()))));

		dispatcher.register(Commands.m_82127_("pWarp")
				.requires(src -> EconomyCommands.eco(src) && src.m_230897_())
				.executes(ctx -> {
					// Always opens the browse menu at its first page (index 0) and reports success
					// regardless of what the menu shows.
					WarpMenus.browse(ctx.getSource().m_81375_(), 0);
					return 1;
				})
				.then(Commands.m_82127_("spawn")
						.executes(ctx -> ShopFlow.toSpawn(ctx.getSource().m_81375_())))
				.then(Commands.m_82127_("confirm")
						.executes(ctx -> ShopFlow.warpConfirm(ctx.getSource().m_81375_())))
				.then(Commands.m_82127_("expand").then(Commands.m_82127_("confirm")
						.executes(ctx -> ShopFlow.expandConfirm(ctx.getSource().m_81375_()))))
				.then(Commands.m_82127_("edit")
						.then(Commands.m_82127_("name").then(Commands.m_82129_("name", StringArgumentType.greedyString())
								.executes(ctx -> {
									ServerPlayer p = ctx.getSource().m_81375_();
									ShopClaims.Shop s = standingIn(p);
									// standingIn has already sent the red explanation, so the
									// handler only returns 0 here.
									if (s == null) return 0;
									// rename returns an error message or null; the success line
									// then reads s.name, so it reports the name as rename stored
									// it rather than the raw argument.
									String err = ShopFlow.rename(p.f_8924_, s, StringArgumentType.getString(ctx, "name"));
									if (err != null) { fail(p, err); return 0; }
									ok(p, "Renamed to \"" + s.name + "\".");
									return 1;
								})))
						.then(Commands.m_82127_("description").then(Commands.m_82129_("text", StringArgumentType.greedyString())
								.executes(ctx -> {
									ServerPlayer p = ctx.getSource().m_81375_();
									ShopClaims.Shop s = standingIn(p);
									if (s == null) return 0;
									// Trimming happens before the length check, so "  shop  " is
									// stored as "shop" and surrounding spaces never count toward
									// the 64 limit.
									String text = StringArgumentType.getString(ctx, "text").trim();
									if (text.length() > 64) { fail(p, "Descriptions can be up to 64 characters."); return 0; }
									s.description = text;
									// Every edit path calls changed() right after writing a Shop
									// field; skipping it leaves the change unsignalled to the
									// claims store.
									ShopClaims.get(p.f_8924_).changed();
									ok(p, "Description set.");
									return 1;
								})))
						.then(Commands.m_82127_("icon").executes(ctx -> {
							ServerPlayer p = ctx.getSource().m_81375_();
							ShopClaims.Shop s = standingIn(p);
							if (s == null) return 0;
							ItemStack held = p.m_21205_();
							// An empty main hand is rejected so a shop can't get an empty icon.
							if (held.m_41619_()) { fail(p, "Hold the item to use as the icon."); return 0; }
							// Stores a one-count stack built from the held item, whatever the size
							// of the held stack.
							s.icon = held.m_255036_(1);
							ShopClaims.get(p.f_8924_).changed();
							ok(p, "Icon set.");
							return 1;
						}))
						.then(Commands.m_82127_("fee").then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0))
								.executes(ctx -> {
									ServerPlayer p = ctx.getSource().m_81375_();
									ShopClaims.Shop s = standingIn(p);
									if (s == null) return 0;
									// The argument's minimum of 0 makes the parser reject negative
									// fees; the dollar amount becomes a long through
									// Money.fromDollars, and a result of 0 picks the "free"
									// message.
									s.fee = Money.fromDollars(DoubleArgumentType.getDouble(ctx, "amount"));
									ShopClaims.get(p.f_8924_).changed();
									ok(p, s.fee == 0 ? "Warping here is now free."
											: "Visitors now pay " + Money.format(s.fee) + " to warp here.");
									return 1;
								})))
						.then(Commands.m_82127_("setwarp").executes(ctx -> {
							ServerPlayer p = ctx.getSource().m_81375_();
							ShopClaims.Shop s = standingIn(p);
							if (s == null) return 0;
							// The arrival point is the caller's current block position and facing
							// yaw, so they should stand and face where visitors should appear.
							s.warpPos = p.m_20183_();
							s.warpYaw = p.m_146908_();
							ShopClaims.get(p.f_8924_).changed();
							ok(p, "Visitors will now arrive here.");
							return 1;
						})))
				// Anything that isn't a subcommand is a shop name to warp to.
				.then(Commands.m_82129_("shop", StringArgumentType.greedyString())
						.suggests((ctx, b) -> SharedSuggestionProvider.m_82981_(
								ShopClaims.get(ctx.getSource().m_81377_()).all().stream().map(s -> s.name), b))
						.executes(ctx -> {
							ServerPlayer p = ctx.getSource().m_81375_();
							// The greedy argument takes the rest of the line, so names with spaces
							// arrive whole and are matched by byName; tab completion offers every
							// shop's name.
							ShopClaims.Shop s = ShopClaims.get(p.f_8924_).byName(StringArgumentType.getString(ctx, "shop"));
							if (s == null) { fail(p, "No shop with that name. /pWarp lists them all."); return 0; }
							return ShopFlow.warp(p, s);
						})));

		dispatcher.register(Commands.m_82127_("pwarpconfig")
				.requires(src -> EconomyCommands.eco(src) && src.m_6761_(3))
				.executes(ctx -> {
					ShopClaims c = ShopClaims.get(ctx.getSource().m_81377_());
					// The summary passes false while each setter below passes true, so only
					// setting changes are announced beyond the caller.
					ctx.getSource().m_288197_(() -> Component.m_237113_("Player warps: first shop "
							+ Money.format(c.shopCost()) + " (doubles per shop), expanding "
							+ Money.format(c.expandCost()) + " x current radius per step, " + c.minGap()
							+ " blocks between claims."), false);
					return 1;
				})
				.then(Commands.m_82127_("shopcost").then(Commands.m_82129_("dollars", DoubleArgumentType.doubleArg(0))
						.executes(ctx -> {
							// Per the message text, this is only the first shop's price: with 100
							// set, later shops cost 200, then 400.
							long v = Money.fromDollars(DoubleArgumentType.getDouble(ctx, "dollars"));
							ShopClaims.get(ctx.getSource().m_81377_()).setShopCost(v);
							ctx.getSource().m_288197_(() -> Component.m_237113_(
									"First shop now costs " + Money.format(v) + " (doubling per shop)."), true);
							return 1;
						})))
				.then(Commands.m_82127_("expandcost").then(Commands.m_82129_("dollars", DoubleArgumentType.doubleArg(0))
						.executes(ctx -> {
							long v = Money.fromDollars(DoubleArgumentType.getDouble(ctx, "dollars"));
							ShopClaims.get(ctx.getSource().m_81377_()).setExpandCost(v);
							ctx.getSource().m_288197_(() -> Component.m_237113_(
									"Expanding now costs " + Money.format(v) + " x current radius per step."), true);
							return 1;
						})))
				.then(Commands.m_82127_("gap").then(Commands.m_82129_("blocks", IntegerArgumentType.integer(0))
						.executes(ctx -> {
							int v = IntegerArgumentType.getInteger(ctx, "blocks");
							// Zero is the lowest value the parser allows; the message treats the
							// gap as applying to new claims.
							ShopClaims.get(ctx.getSource().m_81377_()).setMinGap(v);
							ctx.getSource().m_288197_(() -> Component.m_237113_(
									"New claims now need " + v + " blocks between them."), true);
							return 1;
						}))));
	}

	/** The shop under the player, if they're standing in one of their own. */
	private static ShopClaims.Shop standingIn(ServerPlayer p) throws CommandSyntaxException {
		// The dimension check comes first so shopAt is only asked about positions in the shop
		// world; both failures send the same text.
		if (p.m_9236_().m_46472_() != ShopWorld.KEY) { fail(p, "Stand inside your shop to edit it."); return null; }
		ShopClaims.Shop s = ShopClaims.get(p.f_8924_).shopAt(p.m_20183_());
		// A shop under the player that belongs to someone else is treated like no shop, so edits
		// only touch shops the caller owns by UUID.
		if (s == null || !s.owner.equals(p.m_20148_())) { fail(p, "Stand inside your shop to edit it."); return null; }
		return s;
	}

	/**
	 * Unlike the PvpCommands helper, this returns nothing, so callers return 0 themselves.
	 */
	private static void fail(ServerPlayer p, String msg) { p.m_213846_(Component.m_237113_(msg).m_130940_(ChatFormatting.RED)); }

	private static void ok(ServerPlayer p, String msg) { p.m_213846_(Component.m_237113_(msg).m_130940_(ChatFormatting.GREEN)); }
}
