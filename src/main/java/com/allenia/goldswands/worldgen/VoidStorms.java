/*
 * Runs at most one End storm at a time, held in two static fields: stormEnd, the game tick when
 * the storm ends, and wind, the push applied each tick. While a storm lasts, every End tick pushes
 * survival and adventure players who are at least 1000 blocks horizontally from the origin. On the
 * tick that equals stormEnd, clients are told the storm stopped. Every 1200 ticks with players
 * present there is a 1-in-60 chance of a new storm. Clients hear of storm state through
 * VoidStormPacket on start, end, login and dimension change, and an operator command can start a
 * storm at once.
 */
package com.allenia.goldswands.worldgen;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.VoidStormPacket;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Wind storms in the End that push players far from the centre island in a
 * random direction, with client notification and a rare natural trigger.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class VoidStorms {
    private VoidStorms() {
    }

    /**
     * Zero means no storm has run; being static, the value is shared by every caller regardless of
     * which level is passed.
     */
    private static long stormEnd = 0;
    private static Vec3 wind = Vec3.ZERO;

    /**
     * Uses the level only for its clock, comparing it with the shared end tick.
     */
    public static boolean active(ServerLevel end) {
        return end.getGameTime() < stormEnd;
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        if (level.dimension() != net.minecraft.world.level.Level.END) {
            return;
        }
        long now = level.getGameTime();
        if (now < stormEnd) {
            for (ServerPlayer p : level.players()) {
                if (p.isSpectator() || p.isCreative()) {
                    continue;
                }
                // Players within 1000 blocks of x 0, z 0 are left alone.
                if (Math.hypot(p.getX(), p.getZ()) < 1000.0) {
                    continue;
                }
                // The push adds to velocity every tick, so speed builds up; hurtMarked sends the
                // new velocity to the client.
                p.push(wind.x, 0.0, wind.z);
                p.hurtMarked = true;
            }
            return;
        }
        // This is checked after the storm branch returns, so it runs on the first tick at which
        // the storm is over.
        if (now == stormEnd && stormEnd != 0) {
            broadcast(level, false);
        }
        // Each check at a multiple of 1200 ticks has a 1-in-60 chance, about one storm per 72000
        // ticks on average.
        if (now % 1200 == 0 && level.random.nextInt(60) == 0 && !level.players().isEmpty()) {
            start(level);
        }
    }

    public static void start(ServerLevel level) {
        double angle = level.random.nextDouble() * Math.PI * 2.0;
        double speed = 0.025;
        // A unit vector in a random horizontal direction, scaled to 0.025 blocks per tick.
        wind = new Vec3(Math.cos(angle), 0.0, Math.sin(angle)).scale(speed);
        // nextInt(1201) yields 0 to 1200, so a storm lasts between 1200 and 2400 ticks.
        stormEnd = level.getGameTime() + 1200 + level.random.nextInt(1201);
        broadcast(level, true);
        for (ServerPlayer p : level.players()) {
            p.displayClientMessage(net.minecraft.network.chat.Component
                    .literal("A void storm is rising...").withStyle(net.minecraft.ChatFormatting.DARK_PURPLE), true);
        }
    }

    private static void broadcast(ServerLevel level, boolean on) {
        for (ServerPlayer p : level.players()) {
            send(p, on, level);
        }
    }

    private static void send(ServerPlayer p, boolean on, ServerLevel level) {
        // The packet carries the end tick when a storm is on and 0 when it is off.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new VoidStormPacket(on, on ? stormEnd : 0));
    }

    /** Tell a player logging in to the End whether a storm is already in progress. */
    @SubscribeEvent
    public static void onLogin(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || !(p.level() instanceof ServerLevel level)) {
            return;
        }
        if (level.dimension() == net.minecraft.world.level.Level.END && active(level)) {
            send(p, true, level);
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(net.minecraftforge.event.RegisterCommandsEvent event) {
        event.getDispatcher().register(net.minecraft.commands.Commands.literal("voidstorm")
                .requires(src -> src.hasPermission(2))
                .executes(ctx -> {
                    ServerLevel end = ctx.getSource().getServer().getLevel(net.minecraft.world.level.Level.END);
                    // Returns 0 without starting anything when there is no End level.
                    if (end == null) {
                        return 0;
                    }
                    start(end);
                    ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component
                            .literal("Void storm started in the End."), true);
                    return 1;
                }));
    }

    @SubscribeEvent
    public static void onDimension(net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        // Sent on every dimension change, so a player leaving the End during a storm is told it is
        // off.
        if (event.getEntity() instanceof ServerPlayer p) {
            boolean inStorm = p.level() instanceof ServerLevel level
                    && level.dimension() == net.minecraft.world.level.Level.END && active(level);
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                    new VoidStormPacket(inStorm, inStorm ? stormEnd : 0));
        }
    }
}
