/*
 * Registers /contract with accept and decline. Both pass the executing player to
 * PlayerContracts.answer with true or false and return whatever it returns as the command result.
 */
package com.allenia.goldswands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.allenia.goldswands.items.PlayerContracts;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * /contract accept | /contract decline
 */
public class ContractCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("contract")
                .then(Commands.m_82127_("accept")
                        .executes(ctx -> PlayerContracts.answer(ctx.getSource().m_81375_(), true)))
                .then(Commands.m_82127_("decline")
                        .executes(ctx -> PlayerContracts.answer(ctx.getSource().m_81375_(), false))));
    }
}
