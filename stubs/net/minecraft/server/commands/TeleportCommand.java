// Stand-in for Minecraft's TeleportCommand: /teleport and /tp to a position (in the source's level) or to an entity (in its level), for the source's entity or the named targets; Forge's TeleportCommand event first; players change level through their own teleport, other entities are copied into the new level.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTeleportEvent;

public class TeleportCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        for (String name : List.of("teleport", "tp")) {
            // Only position and entity destinations exist here; Minecraft's command also takes a
            // rotation or a facing target and makes tp a redirect to teleport.
            LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_(name).requires(s -> s.m_6761_(2))
                    .then(Commands.m_82129_("location", Vec3Argument.m_120841_())
                            .executes(ctx -> toPos(ctx.getSource(), List.of(ctx.getSource().m_81374_()), Vec3Argument.m_120844_(ctx, "location"))))
                    .then(Commands.m_82129_("destination", EntityArgument.m_91449_())
                            .executes(ctx -> toEntity(ctx.getSource(), List.of(ctx.getSource().m_81374_()), EntityArgument.m_91452_(ctx, "destination"))))
                    .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                            .then(Commands.m_82129_("location", Vec3Argument.m_120841_())
                                    .executes(ctx -> toPos(ctx.getSource(), EntityArgument.m_91461_(ctx, "targets"), Vec3Argument.m_120844_(ctx, "location"))))
                            .then(Commands.m_82129_("destination", EntityArgument.m_91449_())
                                    .executes(ctx -> toEntity(ctx.getSource(), EntityArgument.m_91461_(ctx, "targets"), EntityArgument.m_91452_(ctx, "destination")))));
            dispatcher.register(root);
        }
    }

    private static int toPos(CommandSourceStack source, Collection<? extends Entity> targets, Vec3 pos) {
        for (Entity e : targets) teleport(e, source.m_81372_(), pos.f_82479_, pos.f_82480_, pos.f_82481_, e.m_146908_(), e.m_146909_());
        String x = String.format(Locale.ROOT, "%f", pos.f_82479_), y = String.format(Locale.ROOT, "%f", pos.f_82480_), z = String.format(Locale.ROOT, "%f", pos.f_82481_);
        if (targets.size() == 1)
            source.m_288197_(() -> Component.m_264642_("commands.teleport.success.location.single", "Teleported %s to %s, %s, %s", targets.iterator().next().m_5446_(), x, y, z), true);
        else
            source.m_288197_(() -> Component.m_264642_("commands.teleport.success.location.multiple", "Teleported %s entities to %s, %s, %s", targets.size(), x, y, z), true);
        return targets.size();
    }

    private static int toEntity(CommandSourceStack source, Collection<? extends Entity> targets, Entity to) {
        for (Entity e : targets) teleport(e, (ServerLevel) to.m_9236_(), to.m_20185_(), to.m_20186_(), to.m_20189_(), to.m_146908_(), to.m_146909_());
        if (targets.size() == 1)
            source.m_288197_(() -> Component.m_264642_("commands.teleport.success.entity.single", "Teleported %s to %s", targets.iterator().next().m_5446_(), to.m_5446_()), true);
        else
            source.m_288197_(() -> Component.m_264642_("commands.teleport.success.entity.multiple", "Teleported %s entities to %s", targets.size(), to.m_5446_()), true);
        return targets.size();
    }

    /** Moves one entity, unless Forge's TeleportCommand event is canceled (its target may be changed). */
    private static void teleport(Entity e, ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        EntityTeleportEvent.TeleportCommand event = new EntityTeleportEvent.TeleportCommand(e, x, y, z);
        // Minecraft also rejects a target outside the world's spawnable bounds with an
        // invalid-position error; this stub makes no such check.
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        x = event.getTargetX(); y = event.getTargetY(); z = event.getTargetZ();
        // After the move Minecraft also clears vertical motion and sets the entity on the ground
        // unless it is gliding, and it stops a pathfinding mob's navigation; neither is done here.
        if (e instanceof ServerPlayer p) {
            p.m_8999_(level, x, y, z, yRot, xRot);
        } else if (level == e.m_9236_()) {
            e.m_7678_(x, y, z, yRot, xRot);
        } else {
            Entity copy = e.m_6095_().m_20615_(level);
            if (copy == null) return;
            copy.m_20258_(e.m_20240_(new CompoundTag()));
            copy.m_7678_(x, y, z, yRot, xRot);
            e.m_142687_(Entity.RemovalReason.CHANGED_DIMENSION);
            level.m_7967_(copy);
        }
    }
}
