/*
 * Registers the player-facing /ah command and the operator-only /ahconfig command. Each subcommand
 * converts its price with Money.fromDollars and hands off to sell, sellXp or auction, or opens
 * AuctionMenus. Those helpers check their input, put items into the shared AuctionHouse from the
 * server, and only then take them from the player. /ahconfig reads and changes the expiry and tax
 * stored on that same AuctionHouse. Hours are stored as milliseconds and tax as hundredths of a
 * percent.
 */
package com.allenia.goldswands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.allenia.goldswands.economy.AuctionHouse;
import com.allenia.goldswands.economy.AuctionMenus;
import com.allenia.goldswands.economy.Money;
import com.allenia.goldswands.events.PlayerDeathXpEvents;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * /ah sell <price>               list the held stack at a total price
 * /ah xp <levels> <price>        turn levels into Bottles o' Enchanting at <price> each
 * /ah auction                    browse running auctions
 * /ah auction <price>            start an auction on the held stack
 * /ah                            browse the house
 * /ahconfig expiry <hours> / tax <percent>   operator setup
 */
public class AuctionCommand {
    /** XP points that go into one Bottle o' Enchanting. */
    private static final int XP_PER_BOTTLE = 7;
    /** Most listings a single /ah xp sale may create. */
    private static final int MAX_XP_LISTINGS = 640;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every /ah branch needs EconomyCommands.eco and the m_230897_ check on the source. The
        // bare /ah and /ah auction open menus at page 0. The price arguments reject anything below
        // 0.01 before Money.fromDollars converts them.
        dispatcher.register(Commands.m_82127_("ah")
                .requires(src -> EconomyCommands.eco(src) && src.m_230897_())
                .executes(ctx -> { AuctionMenus.browse(ctx.getSource().m_81375_(), 0); return 1; })
                .then(Commands.m_82127_("sell")
                        .then(Commands.m_82129_("price", DoubleArgumentType.doubleArg(0.01))
                                .executes(ctx -> sell(ctx.getSource().m_81375_(),
                                        Money.fromDollars(DoubleArgumentType.getDouble(ctx, "price"))))))
                .then(Commands.m_82127_("xp")
                        .then(Commands.m_82129_("levels", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("price", DoubleArgumentType.doubleArg(0.01))
                                        .executes(ctx -> sellXp(ctx.getSource().m_81375_(),
                                                IntegerArgumentType.getInteger(ctx, "levels"),
                                                Money.fromDollars(DoubleArgumentType.getDouble(ctx, "price")))))))
                .then(Commands.m_82127_("auction")
                        .executes(ctx -> { AuctionMenus.auctions(ctx.getSource().m_81375_(), 0); return 1; })
                        .then(Commands.m_82129_("price", DoubleArgumentType.doubleArg(0.01))
                                .executes(ctx -> auction(ctx.getSource().m_81375_(),
                                        Money.fromDollars(DoubleArgumentType.getDouble(ctx, "price")))))));

        // Reading the settings and changing them both need EconomyCommands.eco and m_6761_(3), so
        // there is no lower-level read-only view.
        dispatcher.register(Commands.m_82127_("ahconfig")
                .requires(src -> EconomyCommands.eco(src) && src.m_6761_(3))
                .executes(ctx -> {
                    AuctionHouse ah = AuctionHouse.get(ctx.getSource().m_81377_());
                    // Integer division drops partial hours, so an expiry of 90 minutes is shown as
                    // 1h.
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "Auction house: listings expire after " + ah.expiryMs() / 3_600_000L
                            + "h, sales tax " + percent(ah.taxBp()) + "%."), false);
                    return 1;
                })
                .then(Commands.m_82127_("expiry")
                        .then(Commands.m_82129_("hours", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    int hours = IntegerArgumentType.getInteger(ctx, "hours");
                                    AuctionHouse.get(ctx.getSource().m_81377_())
                                            .setExpiryMs(hours * 3_600_000L);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "New auction listings now expire after " + hours + "h."), true);
                                    return 1;
                                })))
                .then(Commands.m_82127_("tax")
                        .then(Commands.m_82129_("percent", DoubleArgumentType.doubleArg(0, 100))
                                .executes(ctx -> {
                                    // The percent is stored as hundredths of a percent. For
                                    // example, 2.5 becomes 250 and 12.345 rounds to 1235. The
                                    // argument's 0–100 range keeps this within 0–10000.
                                    int bp = (int) Math.round(DoubleArgumentType.getDouble(ctx, "percent") * 100.0);
                                    AuctionHouse.get(ctx.getSource().m_81377_()).setTaxBp(bp);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "Auction sales tax is now " + percent(bp) + "%."), true);
                                    return 1;
                                }))));
    }

    /**
     * Whole percents print without decimals and anything else prints with two. For example, 500
     * gives "5" and 250 gives "2.50".
     */
    private static String percent(int bp) {
        return bp % 100 == 0 ? String.valueOf(bp / 100) : String.format("%.2f", bp / 100.0);
    }

    /** Takes the levels, bottles the XP they held and lists the bottles in stacks;
     *  XP left over after the last whole bottle is given back as points. */
    private static int sellXp(ServerPlayer player, int levels, long pricePerBottle) {
        // The price is checked after Money.fromDollars has converted it, so values that convert to
        // zero or below are refused here. A price above the fixed bound is also refused.
        if (pricePerBottle <= 0 || pricePerBottle > 144115188075855871L) {
            player.m_213846_(Component.m_237113_("That isn't a usable price.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }
        if (levels > player.f_36078_) {
            player.m_213846_(Component.m_237113_(
                    "You only have " + player.f_36078_ + " levels.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }
        // The spent XP is measured as the difference in total experience before and after the
        // levels are removed, not by multiplying levels. The points in a level depend on which
        // level it is.
        long xpBefore = PlayerDeathXpEvents.totalExperience(player);
        player.m_6749_(-levels);
        long xpSpent = xpBefore - PlayerDeathXpEvents.totalExperience(player);
        // Integer division leaves the remainder for the refund at 116. For example, 100 points
        // spent gives 14 bottles with 2 points over.
        long bottles = xpSpent / XP_PER_BOTTLE;
        int stackSize = Items.f_42612_.m_41459_();
        // The cap is MAX_XP_LISTINGS full stacks, so a stack size of 64 allows up to 40,960
        // bottles. Both failures return the levels before replying, so a refused sale costs
        // nothing.
        if (bottles < 1 || bottles > (long) MAX_XP_LISTINGS * stackSize) {
            player.m_6749_(levels); // put back what didn't make a sale
            player.m_213846_(Component.m_237113_(bottles < 1
                            ? "That isn't enough XP for a bottle."
                            : "That's too many bottles at once. Try fewer levels.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }
        player.m_6756_((int) (xpSpent % XP_PER_BOTTLE)); // the odd XP stays with you
        AuctionHouse ah = AuctionHouse.get(player.f_8924_);
        int listings = 0;
        // The bottles are split into full stacks with a smaller last one, and each listing is
        // priced at pricePerBottle times its count. For example, 150 bottles with stack size 64
        // gives listings of 64, 64 and 22, and listings ends at 3.
        for (long left = bottles; left > 0; listings++) {
            int count = (int) Math.min(left, stackSize);
            ah.list(player, new ItemStack(Items.f_42612_, count), pricePerBottle * count);
            left -= count;
        }
        player.m_213846_(Component.m_237113_("Turned " + levels + " levels into "
                        + bottles + " Bottles o' Enchanting, listed at "
                        + Money.format(pricePerBottle) + " each (" + listings
                        + " listing" + (listings == 1 ? "" : "s") + ").")
                .m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    private static int auction(ServerPlayer player, long startPrice) {
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) {
            player.m_213846_(Component.m_237113_("Hold the item you want to auction.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }
        if (startPrice <= 0) {
            player.m_213846_(Component.m_237113_("Starting price must be at least $0.01.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }
        // The held stack is listed first and the main hand is cleared after. The count and name in
        // the reply come from created.item, not from the cleared hand.
        AuctionHouse.Auction created =
                AuctionHouse.get(player.f_8924_).startAuction(player, held, startPrice);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // The 48h and 12h in this message are fixed text and are not read from the house's expiry
        // setting.
        player.m_213846_(Component.m_237113_("Auctioning " + created.item.m_41613_()
                        + "x ").m_7220_(created.item.m_41786_())
                .m_130946_(", bids from " + Money.format(startPrice)
                        + ". It runs 48h; the first bid cuts that to 12h left.")
                .m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    private static int sell(ServerPlayer player, long price) {
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) {
            player.m_213846_(Component.m_237113_("Hold the item you want to list.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }
        if (price <= 0) {
            player.m_213846_(Component.m_237113_("Price must be at least $0.01.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }
        AuctionHouse ah = AuctionHouse.get(player.f_8924_);
        // The held stack goes to list before the main hand is emptied. This mirrors auction and
        // keeps a single item between the player and the house.
        AuctionHouse.Listing listing = ah.list(player, held, price);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.m_213846_(Component.m_237113_("Listed " + listing.item().m_41613_() + "x ")
                .m_7220_(listing.item().m_41786_())
                .m_130946_(" for " + Money.format(price)
                        + ". It expires in " + ah.expiryMs() / 3_600_000L + "h.")
                .m_130940_(ChatFormatting.GREEN));
        return 1;
    }
}
