/*
 * Registers /corruption set <level>, which needs m_6761_(2). It writes a corruption value for the
 * player running the command, not for a chosen target, through EssenceOfSilverPrinceState. It then
 * calls EssenceOfSilverPrinceEvents.syncState so the change is sent on.
 */
package com.allenia.goldswands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.allenia.goldswands.items.EssenceOfSilverPrinceEvents;
import com.allenia.goldswands.spells.EssenceOfSilverPrinceState;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CorruptionCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("corruption")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    // The argument allows any value from 0 upward with no upper
                                    // limit. Whatever limit applies is up to setCorruption.
                                    int level = IntegerArgumentType.getInteger(ctx, "level");
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    EssenceOfSilverPrinceState.setCorruption(player, level);
                                    // Sync runs after the write, so it sends the new level. If the
                                    // two calls were swapped, the old value would be sent.
                                    EssenceOfSilverPrinceEvents.syncState(player);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "Corruption set to " + level + "."), false);
                                    return 1;
                                }))));
    }
}
