// Stand-in for Minecraft's SummonCommand: /summon <entity> [<x y z>] [<nbt>] makes an entity of a registered type, loads the NBT into it, places it and adds it to the source's level (a mob summoned without NBT is finalized as spawned by command).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.CompoundTagArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.registries.ForgeRegistries;

public class SummonCommand {
    private static final SimpleCommandExceptionType ERROR_FAILED = new SimpleCommandExceptionType(Component.m_264568_("commands.summon.failed", "Unable to summon entity"));
    private static final SimpleCommandExceptionType ERROR_DUPLICATE_UUID = new SimpleCommandExceptionType(Component.m_264568_("commands.summon.failed.uuid", "Unable to summon entity due to duplicate UUIDs"));
    private static final SimpleCommandExceptionType INVALID_POSITION = new SimpleCommandExceptionType(Component.m_264568_("commands.summon.invalidPosition", "Invalid position for summon"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN = new DynamicCommandExceptionType(id -> new LiteralMessage("Can't find element '" + id + "' of type 'minecraft:entity_type'"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("entity", ResourceLocationArgument.m_106984_())
                        .executes(ctx -> spawn(ctx.getSource(), ctx.getArgument("entity", ResourceLocation.class), ctx.getSource().m_81371_(), new CompoundTag(), true))
                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                .executes(ctx -> spawn(ctx.getSource(), ctx.getArgument("entity", ResourceLocation.class), Vec3Argument.m_120844_(ctx, "pos"), new CompoundTag(), true))
                                .then(Commands.m_82129_("nbt", CompoundTagArgument.m_87657_())
                                        .executes(ctx -> spawn(ctx.getSource(), ctx.getArgument("entity", ResourceLocation.class), Vec3Argument.m_120844_(ctx, "pos"),
                                                CompoundTagArgument.m_87660_(ctx, "nbt"), false))))));
    }

    /** Makes the entity, loads the NBT, places it at the position and adds it to the level; tells the source "Summoned new ...". */
    public static Entity createEntity(CommandSourceStack source, ResourceLocation id, Vec3 pos, CompoundTag nbt, boolean initialize) throws CommandSyntaxException {
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(id)) throw ERROR_UNKNOWN.create(id);
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (!(Math.abs(pos.f_82480_) < 2.0E7 && Math.abs(pos.f_82479_) < 3.0E7 && Math.abs(pos.f_82481_) < 3.0E7)) throw INVALID_POSITION.create();
        ServerLevel level = source.m_81372_();
        Entity entity = type.m_20615_(level);
        if (entity == null) throw ERROR_FAILED.create();
        // Passengers named in the NBT are not created here, while Minecraft loads the entity with
        // its passengers and adds them all to the level.
        if (!nbt.m_128456_()) entity.m_20258_(nbt);
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, entity.m_146908_(), entity.m_146909_());
        if (initialize && entity instanceof Mob mob)
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.m_6436_(BlockPos.m_274446_(pos)), MobSpawnType.COMMAND, null, null);
        if (level.m_8791_(entity.m_20148_()) != null) throw ERROR_DUPLICATE_UUID.create();
        if (!level.m_7967_(entity)) throw ERROR_FAILED.create();
        return entity;
    }

    private static int spawn(CommandSourceStack source, ResourceLocation id, Vec3 pos, CompoundTag nbt, boolean initialize) throws CommandSyntaxException {
        Entity entity = createEntity(source, id, pos, nbt, initialize);
        source.m_288197_(() -> Component.m_264642_("commands.summon.success", "Summoned new %s", entity.m_5446_()), true);
        return 1;
    }
}
