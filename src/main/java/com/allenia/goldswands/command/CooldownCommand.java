/*
 * Registers the /cooldown speed command, which needs m_6761_(2) on the source. It stores a
 * whole-number multiplier in CooldownSpeed along with a time value from the source's level. The
 * multiplier must be 1 or more, so cooldowns can never be slowed or stopped through it.
 */
package com.allenia.goldswands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.allenia.goldswands.items.CooldownSpeed;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Operator command setting how many times faster cooldowns tick down.
 */
public class CooldownCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("cooldown")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("speed")
                        .then(Commands.m_82129_("multiplier", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    int multiplier = IntegerArgumentType.getInteger(ctx, "multiplier");
                                    // The time value from the source's level is passed together
                                    // with the multiplier. Only the source sees the confirmation,
                                    // because the final argument is false.
                                    CooldownSpeed.set(multiplier,
                                            ctx.getSource().m_81372_().m_46467_());
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "Cooldowns now tick down " + multiplier + "x faster."), false);
                                    return 1;
                                }))));
    }
}
