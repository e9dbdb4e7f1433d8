// Stand-in for Minecraft's BlockPosArgument: reads a block position (absolute or "~" relative) and resolves it at the command source; every position counts as loaded.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class BlockPosArgument implements ArgumentType<WorldCoordinates> {
    public static BlockPosArgument m_118239_() { return new BlockPosArgument(); }

    public static BlockPos m_118242_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Vec3 at = context.getArgument(name, WorldCoordinates.class).m_6955_(context.getSource());
        return BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
    }

    @Override
    public WorldCoordinates parse(StringReader reader) throws CommandSyntaxException { return WorldCoordinates.read(reader, true, false); }
}
