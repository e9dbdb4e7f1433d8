// Stand-in for Minecraft's EffectCommand: /effect give <targets> <effect> [seconds] [amplifier] adds the effect to each living target (30 seconds by default), /effect clear <targets> removes all their effects, as the game's command does.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class EffectCommand {
    private static final SimpleCommandExceptionType ERROR_GIVE_FAILED = new SimpleCommandExceptionType(Component.m_264568_("commands.effect.give.failed", "Unable to apply this effect (target is either immune to effects, or has something stronger)"));
    private static final SimpleCommandExceptionType ERROR_CLEAR_FAILED = new SimpleCommandExceptionType(Component.m_264568_("commands.effect.clear.everything.failed", "Target has no effects to remove"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN = new DynamicCommandExceptionType(id -> new LiteralMessage("Can't find element '" + id + "' of type 'minecraft:mob_effect'"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only clear with targets and give with optional seconds and amplifier exist here;
        // Minecraft also offers clear with no targets, clear of a single effect, an infinite
        // duration and a hideParticles flag.
        dispatcher.register(Commands.m_82127_("effect").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("clear")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .executes(ctx -> clear(ctx.getSource(), EntityArgument.m_91461_(ctx, "targets")))))
                .then(Commands.m_82127_("give")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .then(Commands.m_82129_("effect", ResourceLocationArgument.m_106984_())
                                        .executes(ctx -> give(ctx.getSource(), EntityArgument.m_91461_(ctx, "targets"), ResourceLocationArgument.m_107011_(ctx, "effect"), null, 0))
                                        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 1000000))
                                                .executes(ctx -> give(ctx.getSource(), EntityArgument.m_91461_(ctx, "targets"), ResourceLocationArgument.m_107011_(ctx, "effect"),
                                                        IntegerArgumentType.getInteger(ctx, "seconds"), 0))
                                                .then(Commands.m_82129_("amplifier", IntegerArgumentType.integer(0, 255))
                                                        .executes(ctx -> give(ctx.getSource(), EntityArgument.m_91461_(ctx, "targets"), ResourceLocationArgument.m_107011_(ctx, "effect"),
                                                                IntegerArgumentType.getInteger(ctx, "seconds"), IntegerArgumentType.getInteger(ctx, "amplifier")))))))));
    }

    /** Seconds are ticks for an instant effect; without seconds an instant effect lasts 1 tick, others 30 seconds. */
    private static int give(CommandSourceStack source, Collection<? extends Entity> targets, ResourceLocation id, Integer seconds, int amplifier) throws CommandSyntaxException {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (effect == null || !ForgeRegistries.MOB_EFFECTS.containsKey(id)) throw ERROR_UNKNOWN.create(id);
        int duration = seconds != null ? (effect.m_8093_() ? seconds : seconds * 20) : effect.m_8093_() ? 1 : 600;
        int n = 0;
        for (Entity e : targets) {
            // Particles are always shown, since the visible flag is fixed to true, whereas
            // Minecraft's hideParticles argument can turn them off.
            if (e instanceof LivingEntity living && living.addEffect(new MobEffectInstance(effect, duration, amplifier, false, true), source.m_81373_())) n++;
        }
        if (n == 0) throw ERROR_GIVE_FAILED.create();
        if (targets.size() == 1)
            source.m_288197_(() -> Component.m_264642_("commands.effect.give.success.single", "Applied effect %s to %s", effect.m_19482_(), targets.iterator().next().m_5446_()), true);
        else
            source.m_288197_(() -> Component.m_264642_("commands.effect.give.success.multiple", "Applied effect %s to %s targets", effect.m_19482_(), targets.size()), true);
        return n;
    }

    private static int clear(CommandSourceStack source, Collection<? extends Entity> targets) throws CommandSyntaxException {
        int n = 0;
        for (Entity e : targets) if (e instanceof LivingEntity living && living.m_21219_()) n++;
        if (n == 0) throw ERROR_CLEAR_FAILED.create();
        if (targets.size() == 1)
            source.m_288197_(() -> Component.m_264642_("commands.effect.clear.everything.success.single", "Removed every effect from %s", targets.iterator().next().m_5446_()), true);
        else
            source.m_288197_(() -> Component.m_264642_("commands.effect.clear.everything.success.multiple", "Removed every effect from %s targets", targets.size()), true);
        return n;
    }
}
