/*
 * Registers the economy chat commands and carries out each of them on top of EcoBalances,
 * ItemPrices, EcoPriceOverrides and KnownPlayers, which hold the actual state. Every command is
 * gated by eco(), so when ServerEcoState reports the economy as disabled the whole set is
 * unavailable. Balance changes go through EcoBalances.add, and the value it returns is what the
 * messages report as the new balance. Price commands write or remove an override keyed by the
 * item's registry id, then read ItemPrices.unitPrice again so the message matches what selling
 * would now use. Dollar amounts typed by users are turned into cents by Money.fromDollars before
 * any comparison or arithmetic.
 */
package com.allenia.goldswands.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.allenia.goldswands.economy.EcoBalances;
import com.allenia.goldswands.economy.EcoPriceOverrides;
import com.allenia.goldswands.economy.ItemPrices;
import com.allenia.goldswands.economy.KnownPlayers;
import com.allenia.goldswands.economy.Money;
import com.allenia.goldswands.economy.ServerEcoState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** /bal, /pay, /baltop, /worth, /eco, /setprice — amounts are kept as whole cents. */
public class EconomyCommands {

    /**
     * Thrown by single() when a profile selector resolves to zero players or to more than one.
     */
    private static final SimpleCommandExceptionType ONE_PLAYER =
            new SimpleCommandExceptionType(Component.literal("Pick exactly one player."));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext build) {
        // With no argument, /bal reports the caller's own balance and needs a player source; with
        // a profile argument, it reads any player's balance, offline ones included.
        dispatcher.register(Commands.literal("bal").requires(EconomyCommands::eco)
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            "Balance: " + Money.format(EcoBalances.get(p.server, p.getUUID()))).withStyle(ChatFormatting.GOLD), false);
                    return 1;
                })
                .then(Commands.argument("player", GameProfileArgument.gameProfile()).executes(ctx -> {
                    GameProfile target = single(ctx, "player");
                    long bal = EcoBalances.get(ctx.getSource().getServer(), target.getId());
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            target.getName() + "'s balance: " + Money.format(bal)).withStyle(ChatFormatting.GOLD), false);
                    return 1;
                })));

        // The target is a plain word, not a selector, and is resolved later by
        // KnownPlayers.byName; suggestions list every name KnownPlayers holds. The amount argument
        // rejects anything below 0.01 dollars at parse time.
        dispatcher.register(Commands.literal("pay").requires(s -> eco(s) && s.isPlayer())
                .then(Commands.argument("player", StringArgumentType.word())
                        .suggests((ctx, sb) -> SharedSuggestionProvider.suggest(
                                KnownPlayers.all(ctx.getSource().getServer()).values().stream().map(GameProfile::getName), sb))
                        .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.01)).executes(EconomyCommands::pay))));

        dispatcher.register(Commands.literal("baltop").requires(EconomyCommands::eco)
                .executes(ctx -> baltop(ctx.getSource())));

        dispatcher.register(Commands.literal("worth").requires(EconomyCommands::eco)
                .executes(ctx -> worthHeld(ctx.getSource().getPlayerOrException()))
                .then(Commands.argument("item", ItemArgument.item(build)).executes(ctx -> worthItem(ctx.getSource(),
                        ItemArgument.getItem(ctx, "item").getItem()))));

        // give, take and set share one branch shape and differ only in how ecoBranch computes the
        // delta.
        dispatcher.register(Commands.literal("eco").requires(s -> eco(s) && s.hasPermission(2))
                .then(ecoBranch("give")).then(ecoBranch("take")).then(ecoBranch("set")));

        // Four forms: reset for the held item, reset for a named item, a price for the held item,
        // and a named item with a price. A price of 0 is accepted and is shown as unsellable.
        dispatcher.register(Commands.literal("setprice").requires(s -> eco(s) && s.hasPermission(3))
                .then(Commands.literal("reset")
                        .executes(ctx -> resetPrice(ctx.getSource(), ctx.getSource().getPlayerOrException().getMainHandItem().getItem()))
                        .then(Commands.argument("item", ItemArgument.item(build))
                                .executes(ctx -> resetPrice(ctx.getSource(), ItemArgument.getItem(ctx, "item").getItem()))))
                .then(Commands.argument("price", DoubleArgumentType.doubleArg(0))
                        .executes(ctx -> setPrice(ctx.getSource(), ctx.getSource().getPlayerOrException().getMainHandItem().getItem(),
                                DoubleArgumentType.getDouble(ctx, "price"))))
                .then(Commands.argument("item", ItemArgument.item(build))
                        .then(Commands.argument("price", DoubleArgumentType.doubleArg(0))
                                .executes(ctx -> setPrice(ctx.getSource(), ItemArgument.getItem(ctx, "item").getItem(),
                                        DoubleArgumentType.getDouble(ctx, "price"))))));
    }

    /**
     * Used as the requires predicate of every command here, so it is checked for each source
     * before a command can run.
     */
    static boolean eco(CommandSourceStack src) {
        return ServerEcoState.isEnabled(src.getServer());
    }

    private static GameProfile single(CommandContext<CommandSourceStack> ctx, String arg) throws CommandSyntaxException {
        Collection<GameProfile> profiles = GameProfileArgument.getGameProfiles(ctx, arg);
        if (profiles.size() != 1) throw ONE_PLAYER.create();
        return profiles.iterator().next();
    }

    /** Resolve a UUID to a display name, falling back to the UUID string when no name is known. */
    public static String nameOf(MinecraftServer server, UUID id) {
        // An online player's own profile name is tried first. The profile cache is the fallback
        // and may be null, in which case the raw UUID string is shown.
        ServerPlayer online = server.getPlayerList().getPlayer(id);
        if (online != null) return online.getGameProfile().getName();
        return server.getProfileCache() == null ? id.toString()
                : server.getProfileCache().get(id).map(GameProfile::getName).orElse(id.toString());
    }

    private static int pay(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer from = ctx.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(ctx, "player");
        // Unknown names fail softly with a message and return 0 instead of throwing a syntax
        // error.
        GameProfile to = KnownPlayers.byName(from.server, name).orElse(null);
        if (to == null) {
            ctx.getSource().sendFailure(Component.literal(name + " has never joined this server (or is banned)."));
            return 0;
        }
        long cents = Money.fromDollars(DoubleArgumentType.getDouble(ctx, "amount"));
        MinecraftServer server = from.server;
        // Self-payment is refused before the amount is even inspected.
        if (to.getId().equals(from.getUUID())) { ctx.getSource().sendFailure(Component.literal("You can't pay yourself.")); return 0; }
        // This checks the converted cents, because the 0.01 minimum on the argument only applies
        // to the double before conversion.
        if (cents <= 0) { ctx.getSource().sendFailure(Component.literal("Amount must be at least $0.01.")); return 0; }
        // The sender must cover the full amount, so within this method the debit never takes the
        // balance below zero. For example, a balance of 500 cents paying $5.01 (501 cents) is
        // refused.
        if (EcoBalances.get(server, from.getUUID()) < cents) {
            ctx.getSource().sendFailure(Component.literal("You don't have " + Money.format(cents) + ".")); return 0;
        }
        // The sender is debited first, and the returned balance is the one shown in the
        // confirmation.
        long left = EcoBalances.add(server, from.getUUID(), -cents);
        EcoBalances.add(server, to.getId(), cents);
        ctx.getSource().sendSuccess(() -> Component.literal("Paid " + to.getName() + " " + Money.format(cents)
                + ". Balance: " + Money.format(left)).withStyle(ChatFormatting.GREEN), false);
        // Only a recipient who is online right now gets a message; an offline recipient is
        // credited without any notice.
        ServerPlayer target = server.getPlayerList().getPlayer(to.getId());
        if (target != null)
            target.sendSystemMessage(Component.literal(from.getGameProfile().getName() + " paid you "
                    + Money.format(cents) + ".").withStyle(ChatFormatting.GREEN));
        return 1;
    }

    private static int baltop(CommandSourceStack src) {
        MinecraftServer server = src.getServer();
        // The balances are copied into a list so that filtering and sorting leave EcoBalances
        // untouched.
        List<Map.Entry<UUID, Long>> top = new ArrayList<>(EcoBalances.all(server).entrySet());
        // Zero and negative balances are dropped, so an empty economy shows the "nobody" message
        // rather than a list of zeros.
        top.removeIf(e -> e.getValue() <= 0);
        // The sort puts the largest balance first. For example, balances 500, 0 and 1200 give "1.
        // …1200" then "2. …500", with 0 already removed. List.sort is stable, so ties keep the
        // map's iteration order.
        top.sort(Map.Entry.<UUID, Long>comparingByValue().reversed());
        if (top.isEmpty()) { src.sendSuccess(() -> Component.literal("Nobody has any Coins yet."), false); return 0; }
        src.sendSuccess(() -> Component.literal("Top balances:").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        // At most ten lines are printed, however many players have money.
        for (int i = 0; i < Math.min(10, top.size()); i++) {
            Map.Entry<UUID, Long> e = top.get(i);
            // The line is built outside the lambda so that sendSuccess captures a fixed string for
            // this rank.
            String line = (i + 1) + ". " + nameOf(server, e.getKey()) + " - " + Money.format(e.getValue());
            src.sendSuccess(() -> Component.literal(line).withStyle(ChatFormatting.YELLOW), false);
        }
        return 1;
    }

    /** Reports the unit price of the held item, plus the price of the whole stack where that differs. */
    private static int worthHeld(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            player.sendSystemMessage(Component.literal("You aren't holding anything.").withStyle(ChatFormatting.RED));
            return 0;
        }
        // The stack price takes count and damage into account, while the unit price below is for
        // one undamaged item of that type.
        ItemPrices.StackPrice p = ItemPrices.stackPrice(player.server, held);
        long unit = ItemPrices.unitPrice(player.server, held.getItem());
        Component name = held.getHoverName();
        // A unit price of zero or less means unsellable, and the stack verdict is then not shown.
        if (unit <= 0) {
            player.sendSystemMessage(Component.empty().append(name).append(" can't be sold.").withStyle(ChatFormatting.RED));
            return 0;
        }
        // Show the stack's own price when it holds more than one item or is damaged,
        // and warn when the item still has contents.
        String extra = switch (p.verdict()) {
            case HAS_CONTENTS -> " (empty it before selling)";
            // Example: holding 16 items with a unit price of $2.00 adds ", this stack:" followed
            // by p.cents() formatted. A single undamaged item adds nothing. Any other verdict adds
            // nothing either.
            case SELLABLE -> (held.getCount() > 1 || held.isDamaged())
                    ? ", this stack: " + Money.format(p.cents())
                      + (held.isDamaged() ? " (damaged)" : "") : "";
            default -> "";
        };
        player.sendSystemMessage(Component.empty().append(name)
                .append(": " + Money.format(unit) + " each" + extra).withStyle(ChatFormatting.GOLD));
        return 1;
    }

    private static int worthItem(CommandSourceStack src, Item item) {
        long unit = ItemPrices.unitPrice(src.getServer(), item);
        // A fresh stack is built only to get the item's display name.
        Component name = new ItemStack(item).getHoverName();
        if (unit <= 0) { src.sendFailure(Component.empty().append(name).append(" can't be sold.")); return 0; }
        src.sendSuccess(() -> Component.empty().append(name)
                .append(": " + Money.format(unit) + " each").withStyle(ChatFormatting.GOLD), false);
        return 1;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> ecoBranch(String mode) {
        return Commands.literal(mode).then(Commands.argument("player", GameProfileArgument.gameProfile())
                .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0)).executes(ctx -> {
                    MinecraftServer server = ctx.getSource().getServer();
                    long cents = Money.fromDollars(DoubleArgumentType.getDouble(ctx, "amount"));
                    int n = 0;
                    for (GameProfile p : GameProfileArgument.getGameProfiles(ctx, "player")) {
                        long current = EcoBalances.get(server, p.getId());
                        long delta = switch (mode) {
                            case "give" -> cents;
                            // The amount removed is capped at the current balance, so the result
                            // is max(current - cents, 0). For example, a balance of 300 cents with
                            // "take 5" gives a delta of -300 and leaves 0.
                            case "take" -> -Math.min(cents, current);
                            // The delta is the difference between the target and the current
                            // balance, so the add lands on exactly the requested amount; setting
                            // $10 on a balance of 1500 cents gives a delta of -500.
                            default -> cents - current;   // set
                        };
                        long now = EcoBalances.add(server, p.getId(), delta);
                        // The true flag also broadcasts the change to other operators.
                        ctx.getSource().sendSuccess(() -> Component.literal(
                                p.getName() + "'s balance is now " + Money.format(now) + "."), true);
                        n++;
                    }
                    // Returns how many players were changed, which is the result command blocks
                    // and execute see.
                    return n;
                })));
    }

    private static int setPrice(CommandSourceStack src, Item item, double dollars) {
        // An empty main hand gives AIR through getMainHandItem().getItem(), so this catches
        // "/setprice <price>" run with nothing held.
        if (item == Items.AIR) { src.sendFailure(Component.literal("Hold an item or name one.")); return 0; }
        MinecraftServer server = src.getServer();
        // The old price is read before the override is written, so the message can show "was".
        long before = ItemPrices.unitPrice(server, item);
        long cents = Money.fromDollars(dollars);
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        EcoPriceOverrides.set(server, id, cents);
        Component name = new ItemStack(item).getHoverName();
        String result = cents == 0 ? "unsellable" : Money.format(cents);
        src.sendSuccess(() -> Component.empty().append(name)
                .append(" now sells for " + result + " (was " + (before == 0 ? "unsellable" : Money.format(before)) + ")."),
                true);
        return 1;
    }

    /** Removes a custom price; the message reports the price the item falls back to. */
    private static int resetPrice(CommandSourceStack src, Item item) {
        MinecraftServer server = src.getServer();
        Component name = new ItemStack(item).getHoverName();
        // reset returns false when the item had no override, and nothing changes in that case.
        // Unlike setPrice, this method has no AIR check.
        if (!EcoPriceOverrides.reset(server, BuiltInRegistries.ITEM.getKey(item))) {
            src.sendFailure(Component.empty().append(name).append(" has no custom price."));
            return 0;
        }
        // The price is read after the override is removed, so this is the price the item falls
        // back to.
        long now = ItemPrices.unitPrice(server, item);
        src.sendSuccess(() -> Component.empty().append(name)
                .append(" is back to its default price (" + (now == 0 ? "unsellable" : Money.format(now)) + ")."),
                true);
        return 1;
    }
}
