// Stand-in for Minecraft's GiveCommand: /give <targets> <item>[{nbt}] [count] puts stacks of the item (with its NBT) into each player's inventory; what does not fit is dropped at the player's feet for them to pick up.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public class GiveCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        dispatcher.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .then(Commands.m_82129_("item", ItemArgument.item(context))
                                .executes(ctx -> give(ctx.getSource(), ItemArgument.getItem(ctx, "item"), EntityArgument.m_91477_(ctx, "targets"), 1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(ctx -> give(ctx.getSource(), ItemArgument.getItem(ctx, "item"), EntityArgument.m_91477_(ctx, "targets"),
                                                IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    /** Gives {@code count} of the item to each player, a stack at a time; at most 100 stacks' worth. */
    public static int give(CommandSourceStack source, ItemInput item, Collection<ServerPlayer> targets, int count) throws CommandSyntaxException {
        int max = item.m_120980_(1, false).m_41741_();
        if (count > max * 100) {
            source.m_81352_(Component.m_264642_("commands.give.failed.toomanyitems", "Can't give more than %s of %s", max * 100, item.m_120980_(count, true).m_41786_()));
            return 0;
        }
        for (ServerPlayer player : targets) {
            int left = count;
            while (left > 0) {
                int n = Math.min(max, left);
                left -= n;
                ItemStack stack = item.m_120980_(n, false);
                if (!player.m_150109_().m_36054_(stack) || !stack.m_41619_()) {
                    // Minecraft also marks the dropped leftover so only this player can pick it
                    // up, and when everything fit it plays the pickup sound with a fake item;
                    // neither happens here.
                    ItemEntity dropped = player.m_36176_(stack, false);
                    if (dropped != null) dropped.m_32010_(0);
                }
            }
        }
        ItemStack shown = item.m_120980_(count, true);
        if (targets.size() == 1)
            source.m_288197_(() -> Component.m_264642_("commands.give.success.single", "Gave %s %s to %s", count, shown.m_41786_(), targets.iterator().next().m_5446_()), true);
        else
            source.m_288197_(() -> Component.m_264642_("commands.give.success.multiple", "Gave %s %s to %s players", count, shown.m_41786_(), targets.size()), true);
        return targets.size();
    }
}
