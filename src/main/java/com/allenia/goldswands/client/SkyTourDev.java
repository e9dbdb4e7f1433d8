/*
 * Runs a hands-off client demo, driven by client ticks, whenever the GOLDSWANDS_SKYTOUR variable
 * is "1". onClientTick walks the Phase stages in order and waits on timer counts between them.
 * Work on the server level (building and lighting the frame, switching the player to spectator)
 * goes to the integrated server through execute, and buildFrame publishes portalInside and
 * portalYaw in volatile fields that later client ticks read. In the Sky Realm, fly moves the
 * camera directly every tick and eases the shared yaw and pitch fields. flyRoute and planNext,
 * with the ROUTE, VISITED, heading and focus fields, form a waypoint flight that visits island
 * clusters one at a time.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.skyrealm.SkyPortalShape;
import com.allenia.goldswands.worldgen.FloatingIslandFeature;
import com.allenia.goldswands.worldgen.FloatingIslandRegions;
import com.allenia.goldswands.worldgen.ModDimensions;
import com.allenia.goldswands.worldgen.SkyNoise;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Enabled with {@code GOLDSWANDS_SKYTOUR=1}: creates a fresh world, builds a
 * Sky Portal frame on a cleared platform, lights it, enters the Sky Realm and
 * flies out over the generated islands.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SkyTourDev {
    private SkyTourDev() {
    }

    /**
     * Read once when the class loads, so the variable must be set before the game starts; an unset
     * variable or any value other than exactly "1" makes the tick handler return at once.
     */
    private static final boolean ENABLED = "1".equals(System.getenv("GOLDSWANDS_SKYTOUR"));

    /**
     * Stages in the order onClientTick walks them; stages only move forward, and FLY is final.
     */
    private enum Phase {
        TITLE, LOADING, BUILD, LIGHT, ENTER, ARRIVE, SETTLE, FLY
    }

    /**
     * Current stage; changed through next(), except for the TITLE to LOADING step, which leaves
     * timer running because LOADING never reads it.
     */
    private static Phase phase = Phase.TITLE;
    /**
     * Ticks since the last next() call; it is incremented before the switch, so the first tick of
     * a stage sees 1 and "timer == 60" fires exactly 60 ticks after the stage began.
     */
    private static int timer;
    /**
     * Counts only ticks spent on the title or changelog screen with no level loaded; it is never
     * reset, so waiting time adds up across visits to those screens.
     */
    private static int titleTicks;
    /** Ticks to wait on the title screen before creating the world. */
    private static final int TITLE_WAIT_TICKS = 160;

    /** Centre of the portal interior, where the player is parked to enter. */
    private static volatile Vec3 portalInside;
    /**
     * Yaw applied to the player while parked in the portal; set together with portalInside on the
     * server thread, hence volatile.
     */
    private static volatile float portalYaw;

    /**
     * Route-flight speed in blocks per tick; SETTLE also uses it as the length of heading.
     */
    private static final double SPEED = 0.55;
    /**
     * Fraction of the gap between the current and the direct heading that is closed on each route
     * tick, so a sharp turn takes dozens of ticks.
     */
    private static final double STEER = 0.045;
    /**
     * A waypoint counts as reached once the vector to it measures less than this many blocks; it
     * is then dropped from ROUTE.
     */
    private static final double REACHED = 16.0;

    /** A route point plus the point the camera looks at while heading there. */
    private record Waypoint(Vec3 pos, Vec3 focus) {
    }

    /**
     * Waypoints still to fly, in order; planNext appends to it, and flyRoute peeks at the head and
     * polls it on arrival.
     */
    private static final Deque<Waypoint> ROUTE = new ArrayDeque<>();
    /**
     * Cluster cells already chosen by planNext, packed with key(); cleared when no unvisited cell
     * is left in range.
     */
    private static final Set<Long> VISITED = new HashSet<>();
    /**
     * Route-flight movement per tick, rescaled to length SPEED after every steering step.
     */
    private static Vec3 heading = new Vec3(1, 0, 0);
    /**
     * Eased look target for route flight; null until the first route tick snaps it to the
     * waypoint's focus.
     */
    private static Vec3 focus;
    /**
     * Camera yaw in degrees, shared by both flight modes; it is eased towards a target rather than
     * set, and SETTLE seeds it from the player.
     */
    private static float yaw;
    private static float pitch;
    /** Blocks per tick in fly mode. */
    private static final double CRUISE_SPEED = 0.6;
    /**
     * Mean altitude of the drifting flight; the target height wanders CRUISE_Y_SWING blocks times
     * the noise value around it, e.g. noise 0.4 gives 185 + 22 = 207.
     */
    private static final double CRUISE_Y = 185.0;
    private static final double CRUISE_Y_SWING = 55.0;
    /**
     * Ticks flown in fly mode and the time input for all three noise lookups; it advances only on
     * ticks where the player is in the Sky Realm.
     */
    private static int flightTicks;

    /**
     * Drives the whole tour at the end of each client tick; each stage either returns early while
     * it waits, or does its work once and calls next().
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Skipping the START phase makes the handler act once per tick.
        if (!ENABLED || event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        timer++;
        mc.f_91066_.f_92126_ = false;
        // Keep the tour running when the window loses focus.
        if (phase != Phase.TITLE && mc.f_91080_ instanceof PauseScreen) {
            mc.m_91152_(null);
        }
        switch (phase) {
            case TITLE -> {
                // A loaded level means a world is already open, so the tour starts only from the
                // menus.
                if (mc.f_91073_ != null) {
                    return;
                }
                if (!(mc.f_91080_ instanceof TitleScreen)
                        && !(mc.f_91080_ instanceof ChangelogScreen)) {
                    return;
                }
                // With TITLE_WAIT_TICKS at 160, the world is created on the 161st qualifying tick.
                if (++titleTicks <= TITLE_WAIT_TICKS) {
                    return;
                }
                createWorld(mc);
                phase = Phase.LOADING;
            }
            case LOADING -> {
                // Waits until the player, the level and the integrated server all exist and no
                // screen is open, so later stages use them without null checks.
                if (mc.f_91074_ != null && mc.f_91073_ != null && mc.m_91092_() != null
                        && mc.f_91080_ == null) {
                    next(Phase.BUILD);
                }
            }
            case BUILD -> {
                if (timer == 60) {
                    say(mc, "Sky tour: building a Sky Portal frame...");
                    MinecraftServer server = mc.m_91092_();
                    // buildFrame works on the server level and player, so it runs on the server
                    // thread; the client moves on at once without waiting for it.
                    server.execute(() -> buildFrame(server));
                    next(Phase.LIGHT);
                }
            }
            case LIGHT -> {
                // Fires only on the 50th tick of this stage, and only if the server has already
                // published portalInside.
                if (timer == 50 && portalInside != null) {
                    say(mc, "Sky tour: lighting it...");
                    MinecraftServer server = mc.m_91092_();
                    // The point passed in moves back half a block from portalInside, to (x0+1.5,
                    // y+1, z+0.5), inside the frame's left interior column just above the bottom
                    // edge.
                    server.execute(() -> SkyPortalShape.tryLight(server.m_129783_(),
                            BlockPos.m_274561_(portalInside.f_82479_ - 0.5, portalInside.f_82480_,
                                    portalInside.f_82481_)));
                    next(Phase.ENTER);
                }
            }
            case ENTER -> {
                // Gives the lighting 40 ticks before the player is moved in.
                if (timer < 40 || portalInside == null) {
                    return;
                }
                // Park the player in the portal volume until the dimension changes.
                LocalPlayer player = mc.f_91074_;
                // Repeated every tick, with velocity zeroed, so the player stays in the portal
                // until the dimension changes.
                player.m_6034_(portalInside.f_82479_, portalInside.f_82480_, portalInside.f_82481_);
                player.m_20256_(Vec3.f_82478_);
                player.m_146922_(portalYaw);
                // Stays in ENTER until the client level reports the Sky Realm key.
                if (mc.f_91073_.m_46472_() == ModDimensions.SKY_REALM) {
                    next(Phase.ARRIVE);
                }
            }
            case ARRIVE -> {
                // next() left timer at 0 and it was incremented to 1 before this check, so the
                // body runs only on the first ARRIVE tick.
                if (timer != 1) {
                    return;
                }
                LocalPlayer player = mc.f_91074_;
                // Lift the player clear of the arrival point so flight starts in open air.
                player.m_6034_(player.m_20185_(), player.m_20186_() + 8, player.m_20189_());
                MinecraftServer server = mc.m_91092_();
                server.execute(() -> {
                    // Treats the first entry of the server player list as the tour player.
                    ServerPlayer sp = server.m_6846_().m_11314_().get(0);
                    // Runs inside execute, so the game mode is changed on the server thread.
                    sp.m_143403_(GameType.SPECTATOR);
                });
                say(mc, "Sky tour: welcome to the Sky Realm - starting the flight.");
                next(Phase.SETTLE);
            }
            case SETTLE -> {
                // Allows 60 ticks after arrival before flight begins.
                if (timer < 60) {
                    return;
                }
                mc.f_91066_.f_92062_ = true;
                LocalPlayer player = mc.f_91074_;
                // Flight starts from the direction the player faces on arrival, so there is no
                // snap.
                yaw = player.m_146908_();
                pitch = 10f;
                // heading becomes the horizontal direction of yaw (pitch 0) at length SPEED, the
                // starting movement for route flight.
                heading = Vec3.m_82498_(0, yaw).m_82490_(SPEED);
                next(Phase.FLY);
            }
            case FLY -> fly(mc);
        }
    }

    /**
     * Every stage change except TITLE to LOADING goes through here, so stage timers start from
     * zero.
     */
    private static void next(Phase p) {
        phase = p;
        timer = 0;
    }

    /**
     * Does nothing while there is no local player.
     */
    private static void say(Minecraft mc, String text) {
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_(text), false);
        }
    }

    private static void createWorld(Minecraft mc) {
        // The name holds the current time in milliseconds, so each run makes a new save rather
        // than reusing one.
        String id = "SkyTour-" + System.currentTimeMillis();
        LevelSettings settings = new LevelSettings(
                id, GameType.CREATIVE, false, Difficulty.PEACEFUL, true,
                new GameRules(), WorldDataConfiguration.f_244649_);
        mc.m_231466_().m_233157_(id, settings,
                new WorldOptions(
                        WorldOptions.m_255240_(), true, false),
                WorldPresets::m_246552_);
    }

    // ------------------------------------------------- portal into the sky

    /** Builds a portal frame on a cleared platform in front of the player, at noon. */
    private static void buildFrame(MinecraftServer server) {
        // Runs on the server thread through execute in BUILD, and uses the first listed player as
        // the tour player.
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().m_11314_().get(0);
        level.m_8615_(6000);
        // Clear the area and lay a floor, then stand the frame on it.
        int x0 = player.m_146903_() - 1;
        // The frame row lies 5 blocks north of the player (lower z), with its left column one
        // block west of the player.
        int z = player.m_146907_() - 5;
        // The height is sampled once at x0+1, the frame's first interior column, and the whole
        // platform uses this single y.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                x0 + 1, z);
        // The platform covers x0-2..x0+5 by z-2..z+7, 8 by 10 cells, each with one floor block at
        // y-1 and ten air blocks from y to y+9; this clears the 5-tall frame and the player's spot
        // at z+5.
        for (int dx = -2; dx <= 5; dx++) {
            for (int dz = -2; dz <= 7; dz++) {
                level.m_46597_(new BlockPos(x0 + dx, y - 1, z + dz),
                        Blocks.f_50222_.m_49966_());
                for (int dy = 0; dy < 10; dy++) {
                    level.m_46597_(new BlockPos(x0 + dx, y + dy, z + dz),
                            Blocks.f_50016_.m_49966_());
                }
            }
        }
        // 4x5 portal frame.
        for (int dx = 0; dx < 4; dx++) {
            for (int dy = 0; dy < 5; dy++) {
                // Only the border of the 4-wide, 5-tall rectangle is filled (14 blocks), which
                // leaves a 2-wide, 3-tall opening at x0+1..x0+2, y+1..y+3.
                boolean edge = dx == 0 || dx == 3 || dy == 0 || dy == 4;
                if (edge) {
                    level.m_46597_(new BlockPos(x0 + dx, y + dy, z),
                            Blocks.f_50141_.m_49966_());
                }
            }
        }
        // x0+2 is the line between the two interior columns and z+0.5 is the middle of the frame's
        // row, so this is the centre of the opening at its lowest interior level.
        portalInside = new Vec3(x0 + 2, y + 1, z + 0.5);
        portalYaw = 180f; // south face: walk in heading north
        // Places the player on the platform 5 blocks south of the frame, centred on the opening,
        // with yaw 180 and pitch 5.
        player.m_8999_(level, x0 + 2, y, z + 5.5, 180, 5);
    }

    // ----------------------------------------------- drifting camera flight

    /** Heading the flight drifts around, taken on the first flight tick. */
    private static float baseYaw = Float.NaN;

    /**
     * Flies forward along a slowly drifting heading, with altitude and pitch
     * following noise.
     */
    private static void fly(Minecraft mc) {
        LocalPlayer player = mc.f_91074_;
        // Skips the tick, without advancing flightTicks, until the client level is the Sky Realm.
        if (player == null || mc.f_91073_.m_46472_() != ModDimensions.SKY_REALM) {
            return;
        }
        // NaN means "not captured yet"; the heading the flight wanders around is taken from the
        // player's yaw on the first flying tick and never changes after that.
        if (Float.isNaN(baseYaw)) {
            baseYaw = player.m_146908_();
        }
        double t = flightTicks++;
        // The target yaw swings around baseYaw by 1.4 radians times a slow noise value: noise 0.5
        // gives 0.7 rad, about 40 degrees off baseYaw.
        float wantYaw = baseYaw + (float) Math.toDegrees(1.4 * SkyNoise.noise(t / 700.0, 0.5, 77L));
        // wrap() picks the shorter turn, and only 2% of the gap is closed each tick, so changes in
        // the target show as gentle curves.
        yaw += wrap(wantYaw - yaw) * 0.02f;
        double wantY = CRUISE_Y + CRUISE_Y_SWING * SkyNoise.noise(t / 500.0, 3.5, 78L);
        Vec3 forward = Vec3.m_82498_(0, yaw).m_82490_(CRUISE_SPEED);
        Vec3 pos = player.m_20182_();
        // Climbs or sinks by 2% of the height error each tick, clamped to 0.25 blocks: 40 blocks
        // below the target gives 0.8, which is clamped to 0.25.
        double dy = Math.max(-0.25, Math.min(0.25, (wantY - pos.f_82480_) * 0.02));
        // The position is set directly each tick, 0.6 blocks along the horizontal yaw direction
        // plus dy, and velocity is then zeroed so nothing else moves the player.
        player.m_6034_(pos.f_82479_ + forward.f_82479_, pos.f_82480_ + dy, pos.f_82481_ + forward.f_82481_);
        player.m_20256_(Vec3.f_82478_);
        player.m_150110_().f_35935_ = true;
        // The target pitch is 12 degrees plus 6 times a noise value; the next line closes 3% of
        // the gap each tick.
        float wantPitch = 12f + 6f * (float) SkyNoise.noise(t / 300.0, 6.5, 79L);
        pitch += (wantPitch - pitch) * 0.03f;
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        player.m_5616_(yaw);
    }

    /**
     * Flies towards planned cluster waypoints, steering the heading gradually
     * and looking at each waypoint's focus point.
     */
    @SuppressWarnings("unused")
    private static void flyRoute(Minecraft mc) {
        LocalPlayer player = mc.f_91074_;
        // Same Sky Realm guard as fly, plus a check for the server level, which planNext needs to
        // resolve islands.
        if (player == null || mc.f_91073_.m_46472_() != ModDimensions.SKY_REALM) {
            return;
        }
        MinecraftServer server = mc.m_91092_();
        if (server == null) {
            return;
        }
        ServerLevel sky = server.m_129880_(ModDimensions.SKY_REALM);
        if (sky == null) {
            return;
        }
        Vec3 pos = player.m_20182_();
        // Plans only when the queue is empty, so all of one cluster's waypoints are flown before
        // the next cluster is picked.
        if (ROUTE.isEmpty()) {
            planNext(sky, pos);
        }
        Waypoint wp = ROUTE.peek();
        // Still empty after planning when planNext found nothing or cleared VISITED; the next tick
        // tries again.
        if (wp == null) {
            return;
        }
        Vec3 toward = wp.pos().m_82546_(pos);
        // Reaching a waypoint uses up the tick without moving; steering towards the next one
        // starts on the following tick.
        if (toward.m_165924_() < REACHED) {
            ROUTE.poll();
            return;
        }
        Vec3 desired = toward.m_82541_().m_82490_(SPEED);
        // Blends STEER of the way from the current heading towards the direct course, then
        // rescales to SPEED, so speed stays constant while the direction turns gradually.
        heading = heading.m_82549_(desired.m_82546_(heading).m_82490_(STEER)).m_82541_().m_82490_(SPEED);
        Vec3 np = pos.m_82549_(heading);
        player.m_6034_(np.f_82479_, np.f_82480_, np.f_82481_);
        player.m_20256_(Vec3.f_82478_);
        player.m_150110_().f_35935_ = true;
        // Ease the look target towards the waypoint's focus point.
        focus = focus == null ? wp.focus()
                : focus.m_82549_(wp.focus().m_82546_(focus).m_82490_(0.03));
        // Look vector from the eye position (the new position raised by the eye height) to the
        // eased focus.
        Vec3 look = focus.m_82546_(np.m_82520_(0, player.m_20192_(), 0));
        // Yaw comes from atan2(-x, z); pitch is the negated elevation angle clamped to -30..55
        // degrees, so looking up is negative and 55 is the steepest look down.
        float wantYaw = (float) Math.toDegrees(Math.atan2(-look.f_82479_, look.f_82481_));
        float wantPitch = (float) Math.max(-30.0,
                Math.min(55.0, -Math.toDegrees(Math.atan2(look.f_82480_, look.m_165924_()))));
        // Route mode eases yaw and pitch at 6% per tick, three times the rate of fly's yaw.
        yaw += wrap(wantYaw - yaw) * 0.06f;
        pitch += (wantPitch - pitch) * 0.06f;
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        player.m_5616_(yaw);
    }

    /**
     * Maps any angle difference into [-180, 180) so easing turns the short way: 350 becomes -10,
     * and -200 becomes 160.
     */
    private static float wrap(float degrees) {
        degrees %= 360f;
        if (degrees >= 180f) {
            degrees -= 360f;
        }
        if (degrees < -180f) {
            degrees += 360f;
        }
        return degrees;
    }

    /**
     * Queues waypoints for the nearest unvisited cluster within four cells of
     * {@code from}; clears the visited set when none is left.
     */
    private static void planNext(ServerLevel sky, Vec3 from) {
        // All cell, centre and kind lookups, and the island resolving, run inside
        // FloatingIslandRegions.with for the Sky Realm layout.
        FloatingIslandRegions.with(
                FloatingIslandRegions.SKY_REALM_LAYOUT, () -> {
        long baseX = FloatingIslandRegions.cellOf((int) from.f_82479_);
        long baseZ = FloatingIslandRegions.cellOf((int) from.f_82481_);
        long bestX = 0;
        long bestZ = 0;
        double best = Double.MAX_VALUE;
        // Searches growing squares of cells around the current cell, up to 4 cells out; each
        // square scans the inner cells again, and the search stops after the first radius that
        // yields any unvisited cell; the current cell itself is included at r = 1.
        for (int r = 1; r <= 4 && best == Double.MAX_VALUE; r++) {
            for (long dx = -r; dx <= r; dx++) {
                for (long dz = -r; dz <= r; dz++) {
                    long cx = baseX + dx;
                    long cz = baseZ + dz;
                    if (VISITED.contains(key(cx, cz))) {
                        continue;
                    }
                    // Horizontal distance from the current position to the cluster centre.
                    double d = Math.hypot(
                            FloatingIslandRegions.clusterCentreX(cx, cz) - from.f_82479_,
                            FloatingIslandRegions.clusterCentreZ(cx, cz) - from.f_82481_);
                    // Kind 4 clusters count as half as far away.
                    if (FloatingIslandRegions.kindOf(cx, cz) == 4) {
                        d *= 0.5;
                    }
                    if (d < best) {
                        best = d;
                        bestX = cx;
                        bestZ = cz;
                    }
                }
            }
        }
        // When nothing unvisited lies within 4 cells, the set is emptied and nothing is queued
        // this call, so a later call may revisit nearby clusters.
        if (best == Double.MAX_VALUE) {
            VISITED.clear(); // Survey laps again rather than stopping.
            return;
        }
        // Marked visited before the islands are resolved, so a cluster with no islands is still
        // skipped next time.
        VISITED.add(key(bestX, bestZ));
        List<FloatingIslandFeature.ResolvedIsland> islands =
                FloatingIslandFeature.resolvedIslands(sky, bestX, bestZ);
        if (islands.isEmpty()) {
            return;
        }
        // Only the first resolved island shapes the route; the others only raise the height in the
        // sweep case.
        FloatingIslandFeature.ResolvedIsland main = islands.get(0);
        Vec3 centre = Vec3.m_82512_(main.centre());
        if (FloatingIslandRegions.kindOf(bestX, bestZ) == 4) {
            // Circle the main island in a rising spiral.
            double r = main.radius() * 1.85;
            // The spiral starts at the angle where the player already stands relative to the
            // island, so the first waypoint is the nearest point on the circle.
            double start = Math.atan2(from.f_82481_ - centre.f_82481_, from.f_82479_ - centre.f_82479_);
            // Eight waypoints at steps of π/3.5, so k = 7 completes a full turn back to the start
            // angle; height climbs 0.14 radius per step, from 0.35 radius below the centre to 0.63
            // radius above it: radius 20 gives a 37-block circle rising from centre y - 7 to
            // centre y + 12.6.
            for (int k = 0; k <= 7; k++) {
                double a = start + k * (Math.PI / 3.5);
                double y = centre.f_82480_ - main.radius() * 0.35
                        + k * main.radius() * 0.14;
                ROUTE.add(new Waypoint(new Vec3(centre.f_82479_ + Math.cos(a) * r, y,
                        centre.f_82481_ + Math.sin(a) * r), centre));
            }
            return;
        }
        // Other clusters: come in beside the cluster above its highest island,
        // then sweep on past it.
        double top = Double.NEGATIVE_INFINITY;
        // top is the highest value of centre y plus 0.4 radius over all islands in the cluster.
        for (FloatingIslandFeature.ResolvedIsland island : islands) {
            top = Math.max(top, island.centre().m_123342_() + island.radius() * 0.4);
        }
        // dir is the horizontal unit vector from the player towards the cluster centre; side is
        // dir turned 90 degrees and stretched to 55 blocks.
        Vec3 dir = centre.m_82546_(from).m_82542_(1, 0, 1).m_82541_();
        Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_).m_82490_(55);
        // The first pass point is 55 blocks to the side of the centre and 12 above top; the second
        // carries on 90 blocks further along dir at top + 18, past the cluster; both look at the
        // centre.
        ROUTE.add(new Waypoint(new Vec3(centre.f_82479_ + side.f_82479_, top + 12,
                centre.f_82481_ + side.f_82481_), centre));
        ROUTE.add(new Waypoint(new Vec3(centre.f_82479_ + side.f_82479_ + dir.f_82479_ * 90,
                top + 18, centre.f_82481_ + side.f_82481_ + dir.f_82481_ * 90), centre));
                });
    }

    /**
     * Packs a cell pair into one long: cx in the high 32 bits and the low 32 bits of cz below it,
     * because << and & bind tighter than ^; (1, -1) gives 0x1_FFFFFFFF, and the keys stay distinct
     * for coordinates that fit in an int.
     */
    private static long key(long cx, long cz) {
        return cx << 32 ^ cz & 0xFFFFFFFFL;
    }
}
