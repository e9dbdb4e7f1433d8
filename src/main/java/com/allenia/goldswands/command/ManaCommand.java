/*
 * Registers two commands that change the calling player's mana state. /mana with no argument
 * refills mana to the current maximum and sets the regen delay to 0. /mana unlocked <level> passes
 * a level from 0 to 3 to ManaBurst.setUnlockLevel. /setmana <amount> replaces both the maximum and
 * the current mana. Each path that changes the mana capability ends with ManaEvents.syncToClient.
 */
package com.allenia.goldswands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.ManaBurst;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ManaCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Both commands use a requires predicate with 2, the same value as
        // ModCommandPermissions.CHEAT, so only sources that pass it can run them.
        dispatcher.register(Commands.m_82127_("mana")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("unlocked")
                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 3))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    int level = IntegerArgumentType.getInteger(ctx, "level");
                                    ManaBurst.setUnlockLevel(player, level);
                                    // IntegerArgumentType.integer(0, 3) rejects anything outside 0
                                    // to 3 before this lambda runs, so the default branch is
                                    // reached only for 3.
                                    String what = switch (level) {
                                        case 0 -> "disabled";
                                        case 1 -> "blasts only";
                                        case 2 -> "blasts and beam";
                                        default -> "blasts, beam and detonation";
                                    };
                                    ctx.getSource().m_288197_(
                                            () -> Component.m_237113_("Mana Burst set to level " + level + " (" + what + ")."), false);
                                    return 1;
                                })))
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    // If the player has no mana capability, ifPresent skips the body, but the
                    // "Mana refilled." message is still sent and 1 is returned.
                    player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
                        cap.setMana(cap.getMaxMana());
                        cap.setRegenDelay(0);
                        ManaEvents.syncToClient(player, cap);
                    });
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Mana refilled."), false);
                    return 1;
                }));

        // The amount argument must be at least 1, with no upper bound below the int range. As with
        // /mana, a player without the capability still gets the confirmation message.
        dispatcher.register(Commands.m_82127_("setmana")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                            player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
                                cap.setMaxMana(amount);
                                // Current mana is written with the same value right after the new
                                // maximum, so the player ends at full under the new cap. For
                                // example, /setmana 40 leaves 40/40.
                                cap.setMana(amount);
                                ManaEvents.syncToClient(player, cap);
                            });
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Max mana set to " + amount + "."), false);
                            return 1;
                        })));
    }
}
