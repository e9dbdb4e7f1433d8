/*
 * Registers the unclaim command for sources passing EconomyCommands::eco, with three branches. The
 * bare form and the confirm form both hand the calling player to ShopFlow, as unclaimPrompt and
 * unclaimConfirm. The player form needs a further permission check and works through every profile
 * the argument resolves to. For each profile it unclaims that owner's shops, refunds them through
 * ShopFlow.unclaimAll and reports the result.
 */
package com.allenia.goldswands.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.allenia.goldswands.economy.Money;
import com.allenia.goldswands.economy.pwarp.ShopClaims;
import com.allenia.goldswands.economy.pwarp.ShopFlow;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class UnclaimCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("unclaim").requires(EconomyCommands::eco)
                // /unclaim → step 1: prompt
                .executes(ctx -> ShopFlow.unclaimPrompt(ctx.getSource().m_81375_()))
                // /unclaim confirm → step 2: confirm the unclaim
                .then(Commands.m_82127_("confirm")
                        .executes(ctx -> ShopFlow.unclaimConfirm(ctx.getSource().m_81375_())))
                // /unclaim <player>: permission level 3 unclaims every shop owned by the given players
                .then(Commands.m_82129_("player", GameProfileArgument.m_94584_())
                        .requires(s -> s.m_6761_(3))
                        .executes(ctx -> {
                            MinecraftServer server = ctx.getSource().m_81377_();
                            int n = 0;
                            for (GameProfile p : GameProfileArgument.m_94590_(ctx, "player")) {
                                // The shop count is read before unclaimAll runs, so the message
                                // reports the shops the owner held when the command started, not
                                // whatever is left afterwards.
                                int shops = ShopClaims.get(server).ownedBy(p.getId()).size();
                                long refund = ShopFlow.unclaimAll(server, p.getId());
                                ctx.getSource().m_288197_(() -> Component.m_237113_("Unclaimed " + shops
                                        + " shop(s) of " + p.getName() + " and refunded " + Money.format(refund) + "."), true);
                                n++;
                            }
                            // Returns the number of profiles handled, not the number of shops. For
                            // example, two players with five shops between them return 2, and a
                            // player with no shops still counts and still gets a "0 shop(s)" line.
                            return n;
                        })));
    }
}
