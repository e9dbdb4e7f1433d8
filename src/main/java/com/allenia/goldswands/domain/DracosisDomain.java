/*
 * Moves a boss fight into its own dimension. override sends Dracosis, the caster and the other
 * living entities caught with them to a new arena on the x axis, and saves where each one came
 * from. All shared state sits in one Data object, kept in the overworld's storage and reached
 * through data(); each change is followed by marking it dirty so it gets saved. Every 40 ticks the
 * server tick keeps arenas loaded, sends Dracosis home when no challenger is left, ends sessions
 * whose boss is gone, builds castles near players and sends stray players back. Teleports go
 * through move or set the pass flag, so the onTravel gate lets them through. The event handlers
 * block travel inside arenas and block block edits, buckets and explosion damage across the whole
 * dimension.
 */
package com.allenia.goldswands.domain;

import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.entity.DracosisAllies;
import com.allenia.goldswands.entity.DracosisBossEntity;
import com.allenia.goldswands.entity.DracosisTricks;
import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.entity.VoidGatewayEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Dracosis's domain: a dimension Dracosis retreats to with his challengers, each fight in its own
 * arena. Return points, running sessions, the shrine and built castles are saved with the world.
 * Inside an arena ring dimension travel is blocked; in the whole domain blocks cannot be broken
 * or placed (except above invocation blocks), buckets are refused and explosions break no blocks.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DracosisDomain {

    /**
     * Only static members are used, so no instances are made.
     */
    private DracosisDomain() {}

    /**
     * Key of the domain dimension; in() compares an entity's level key against it by reference.
     */
    public static final ResourceKey<Level> LEVEL = ResourceKey.m_135785_(Registries.f_256858_,
            new ResourceLocation("goldswands", "dracosis_domain"));
    /** What Dracosis says before he retreats. */
    public static final String LINE = "You call that a domain?";

    /**
     * Distance along x between arena centers. Arena k is centered at x = 4096 * (k + 1), so arena
     * 2 sits at x = 12288. The tick also uses an eighth of it, 512 blocks, as the "near an arena"
     * radius for return checks.
     */
    private static final int ARENA_SPACING = 4096;
    /**
     * Radius of the circle on which the caster and the caught entities land around the arena
     * center.
     */
    private static final double ARENA_RING = 10.0;
    /**
     * Horizontal reach of an arena. It decides who counts as inside for the tick, where travel is
     * blocked in inArena, and how far the searches for allies, victims and exit portals go.
     */
    private static final double ARENA_REACH = 256.0;
    /**
     * Ticks a session may run with its Dracosis missing before an exit portal opens. The tick adds
     * 40 per check, so this takes 30 checks.
     */
    private static final int MISSING_GRACE = 1200;

    /**
     * True only while the shrine or a castle is being built, and cleared in finally blocks even if
     * building throws.
     */
    public static boolean building;
    /**
     * True only for the length of a teleport started here. It makes onTravel return at once, so
     * the teleports this class makes past its own gate are not cancelled.
     */
    private static boolean pass;

    /**
     * Ticket type used by loadAround to keep arena, shrine and origin chunks loaded.
     */
    private static final TicketType<ChunkPos> ARENA_TICKET = TicketType.m_9465_(
            "goldswands_dracosis_domain", (a, b) -> 0, 100);

    /**
     * Compares the entity's level key with LEVEL. Most checks here call this to learn whether they
     * run inside the domain.
     */
    public static boolean in(Entity e) {
        return e.m_9236_().m_46472_() == LEVEL;
    }

    /**
     * {@code dracosis} says the line and retreats to a fresh arena, taking {@code caster} (and any
     * other living entities among {@code caught}) with him.
     */
    public static void override(DracosisBossEntity dracosis, ServerPlayer caster,
                                Collection<? extends LivingEntity> caught) {
        // The line is spoken even when nothing else follows, including when Dracosis is already in
        // the domain.
        DracosisTricks.say(dracosis, LINE);
        // Dracosis cannot retreat again from inside the domain, so no nested arenas are made.
        if (in(dracosis)) {
            return;
        }
        MinecraftServer server = dracosis.m_20194_();
        ServerLevel domain = server == null ? null : server.m_129880_(LEVEL);
        // Stops when the domain level is not loaded or Dracosis stands on a client-side level; no
        // state has been changed yet at this point.
        if (domain == null || !(dracosis.m_9236_() instanceof ServerLevel from)) {
            return;
        }
        Data data = data(server);
        ensureShrine(domain, data);
        // The counter only ever grows, so each retreat gets a fresh arena even after earlier
        // sessions have ended.
        int k = data.nextArena++;
        int cx = ARENA_SPACING * (k + 1); // arena 0 sits at x=4096, clear of the shrine at the origin
        int cz = 0;
        // The chunks are loaded before groundY reads the heightmap, so the center height comes
        // from a loaded chunk.
        loadAround(domain, cx, cz);
        double cy = groundY(domain, cx, cz);

        // The session stores Dracosis's own starting point. The tick uses it to send him home if
        // every challenger leaves.
        Session s = new Session(dracosis.m_20148_(), cx, cz,
                new Return(from.m_46472_(), dracosis.m_20185_(), dracosis.m_20186_(), dracosis.m_20189_()));
        data.sessions.add(s);
        // Marked dirty right away, so the session is saved even if one of the later teleports
        // throws.
        data.m_77762_();

        // Departure effects where he stood
        from.m_8767_(ParticleTypes.f_123789_, dracosis.m_20185_(), dracosis.m_20186_() + 1.0, dracosis.m_20189_(),
                200, 6.0, 2.0, 6.0, 0.3);
        from.m_6263_(null, dracosis.m_20185_(), dracosis.m_20186_(), dracosis.m_20189_(),
                SoundEvents.f_11860_, SoundSource.HOSTILE, 2.0F, 0.5F);

        // Who's coming: the caster, plus every other living entity caught
        List<LivingEntity> everyone = new ArrayList<>();
        // The caster goes first and so always takes ring slot 0 at angle zero, directly +x of the
        // center.
        everyone.add(caster);
        for (LivingEntity e : caught) {
            // Skips Dracosis, the caster, dead entities and duplicates, so each entity takes only
            // one ring slot.
            if (e != dracosis && e != caster && e.m_6084_() && !everyone.contains(e)) {
                everyone.add(e);
            }
        }
        // Dracosis is moved before anyone else and stands at the arena center, half a block in on
        // x and z.
        move(dracosis, domain, new Vec3(cx + 0.5, cy, cz + 0.5), 0.0F);
        for (int i = 0; i < everyone.size(); i++) {
            LivingEntity e = everyone.get(i);
            // A skipped entity keeps its index, so its ring slot stays empty rather than the
            // others closing the gap.
            if (e.m_9236_() != from) {
                continue; // only those in the level Dracosis left are taken along
            }
            // Spreads the slots evenly. With 4 entities the angles are 0, 90, 180 and 270 degrees,
            // putting them 10 blocks east, south, west and north of the center.
            double angle = (Math.PI * 2.0 * i) / Math.max(1, everyone.size());
            double x = cx + 0.5 + Math.cos(angle) * ARENA_RING;
            double z = cz + 0.5 + Math.sin(angle) * ARENA_RING;
            // The yaw is found from the direction from the landing spot back toward the center, so
            // each arrival faces Dracosis.
            float yaw = (float) (Math.toDegrees(Math.atan2(cz - z, cx - x)) - 90.0);
            // The return point is saved before the move. A later sendBack can then put the entity
            // back where it stood, and an existing entry for the same entity is replaced.
            data.returns.put(e.m_20148_(), new Return(from.m_46472_(), e.m_20185_(), e.m_20186_(), e.m_20189_()));
            // Each landing height is read separately at the slot's own block column, not taken
            // from the center.
            move(e, domain, new Vec3(x, groundY(domain, (int) Math.floor(x), (int) Math.floor(z)), z), yaw);
            if (e instanceof ServerPlayer p) {
                p.m_5661_(Component.m_237113_("Dracosis's domain. The only ways out: die, or kill him.")
                        .m_130940_(ChatFormatting.DARK_PURPLE), true);
            }
        }
        // Marked dirty again because the return points were added after the first save mark.
        data.m_77762_();
        domain.m_6263_(null, cx, cy, cz, SoundEvents.f_12563_, SoundSource.HOSTILE, 1.5F, 0.6F);
    }

    /** Teleport that bypasses the travel-cancel gate (same trick as {@link #sendBack}). */
    public static void move(Entity e, ServerLevel dest, Vec3 pos, float yaw) {
        // Both calls run before pass is raised, so anything they cause still goes through the
        // normal event gate.
        e.m_8127_();
        e.m_20153_();
        // Raised around the whole teleport and cleared in finally, so a failed teleport cannot
        // leave the gate open.
        pass = true;
        try {
            if (e instanceof ServerPlayer p) {
                p.m_8999_(dest, pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, p.m_146909_());
                p.m_183634_(); // no fall damage carried over from before the move
            } else if (e.m_9236_() == dest) {
                e.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, e.m_146909_());
            } else {
                // A cross-dimension move for a non-player uses a teleporter that skips portal
                // search. placeEntity repositions without a portal, and getPortalInfo puts the
                // entity at pos with the given yaw and its current pitch.
                e.changeDimension(dest, new ITeleporter() {
                    @Override
                    public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld,
                                              float toYaw, Function<Boolean, Entity> reposition) {
                        return reposition.apply(false);
                    }

                    @Override
                    public PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld,
                                                    Function<ServerLevel, PortalInfo> defaultPortalInfo) {
                        return new PortalInfo(pos, Vec3.f_82478_, yaw, entity.m_146909_());
                    }
                });
            }
        } finally {
            pass = false;
        }
    }

    /** Keeps the chunks around (x, z) loaded with a ticket and loads the center chunk. */
    private static void loadAround(ServerLevel level, int x, int z) {
        // Turns the block coordinates into the chunk that holds them; both the ticket and the load
        // use that chunk.
        ChunkPos c = new ChunkPos(BlockPos.m_274561_(x, 0.0, z));
        level.m_7726_().m_8387_(ARENA_TICKET, c, 3, c);
        level.m_6325_(c.f_45578_, c.f_45579_);
    }

    /**
     * Loads the chunk holding (x, z) first, since the chunk index is the block coordinate shifted
     * right by 4, then reads the MOTION_BLOCKING_NO_LEAVES surface height there.
     */
    private static double groundY(ServerLevel level, int x, int z) {
        level.m_6325_(x >> 4, z >> 4);
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }

    /** The shrine at the domain's origin, (re)built when it was never built or its marker block is gone. */
    private static void ensureShrine(ServerLevel level, Data data) {
        // Integer.MIN_VALUE means the shrine was never built, and load keeps that value when no
        // ShrineY was saved.
        if (data.shrineY != Integer.MIN_VALUE) { // already built: check its marker block is still there
            level.m_6325_(0, 0);
            // The marker is the block placed at shrine height + 2 on the center row. If it is
            // gone, the whole shrine is rebuilt at the current ground height.
            if (level.m_8055_(new BlockPos(0, data.shrineY + 2, 0)).m_60713_(Blocks.f_50210_)) {
                return;
            }
        }
        loadAround(level, 0, 0);
        int y = (int) groundY(level, 0, 0);
        // The new height is saved before building, so the marker check uses this height next time.
        data.shrineY = y;
        data.m_77762_();
        // building is raised only around the block placement and cleared in finally.
        building = true;
        try {
            buildShrine(level, y);
        } finally {
            building = false;
        }
    }

    private static void buildShrine(ServerLevel level, int y) {
        // Works on a 9 by 9 square centered on the origin, x and z from -4 to 4.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                // Fills three layers below the floor to form a solid base.
                for (int dy = -3; dy < 0; dy++) {
                    level.m_7731_(new BlockPos(x, y + dy, z), Blocks.f_50492_.m_49966_(), 2);
                }
                // The floor uses a different block on the outer ring, where |x| or |z| is 4.
                level.m_7731_(new BlockPos(x, y, z), (Math.abs(x) == 4 || Math.abs(z) == 4
                        ? Blocks.f_50441_ : Blocks.f_50492_).m_49966_(), 2);
                // Clears seven layers above the floor, so terrain never buries the shrine.
                for (int dy = 1; dy < 8; dy++) {
                    level.m_7731_(new BlockPos(x, y + dy, z), Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        // Four pillars at the (±3, ±3) corners, four blocks tall, each topped at floor height + 5.
        for (int[] c : new int[][]{{-3, -3}, {3, -3}, {-3, 3}, {3, 3}}) {
            for (int dy = 1; dy <= 4; dy++) {
                level.m_7731_(new BlockPos(c[0], y + dy, c[1]), Blocks.f_152490_.m_49966_(), 2);
            }
            level.m_7731_(new BlockPos(c[0], y + 5, c[1]), Blocks.f_50489_.m_49966_(), 2);
        }
        // The center row runs from z = -1 to 1. It holds a base block and the marker above it at x
        // = 0, flanked by pillar blocks at x = ±1; ensureShrine looks for the marker at (0, y + 2,
        // 0).
        for (int z = -1; z <= 1; z++) {
            level.m_7731_(new BlockPos(0, y + 1, z), Blocks.f_50723_.m_49966_(), 2);
            level.m_7731_(new BlockPos(0, y + 2, z), Blocks.f_50210_.m_49966_(), 2);
            level.m_7731_(new BlockPos(-1, y + 1, z), Blocks.f_152490_.m_49966_(), 2);
            level.m_7731_(new BlockPos(1, y + 1, z), Blocks.f_152490_.m_49966_(), 2);
        }
    }

    /**
     * Dracosis fell: end his session, open a way home where he died and send back every nearby
     * living non-player that is not his ally.
     */
    public static void onDracosisDeath(DracosisBossEntity dracosis) {
        // Does nothing outside the domain; a death elsewhere does not end a session.
        if (!in(dracosis) || !(dracosis.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Data data = data(level.m_7654_());
        // Removes every session with this Dracosis's UUID, so the tick stops watching that arena.
        data.sessions.removeIf(s -> s.dracosis.equals(dracosis.m_20148_()));
        data.m_77762_();
        // The exit portal appears 1.5 blocks above where he died; it is the players' way out.
        openPortal(level, dracosis.m_20182_().m_82520_(0.0, 1.5, 0.0));
        // Sends back only living non-players near him that are not his allies; players must use
        // the portal or are handled by the tick.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, dracosis.m_20191_().m_82400_(ARENA_REACH),
                cast -> !(cast instanceof Player) && cast != dracosis && cast.m_6084_()
                        && !DracosisAllies.isAlly(cast))) {
            sendBack(e);
        }
    }

    /**
     * Does nothing if the portal entity cannot be created.
     */
    private static void openPortal(ServerLevel level, Vec3 at) {
        DomainExitPortalEntity portal = ModEntities.DRACOSIS_DOMAIN_EXIT.get().m_20615_(level);
        if (portal == null) {
            return;
        }
        portal.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        level.m_7967_(portal);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11860_, SoundSource.HOSTILE, 1.5F, 1.2F);
    }

    /**
     * Returns an entity to its saved return point; without one, players are sent home and
     * other entities go to the overworld spawn.
     */
    public static void sendBack(LivingEntity e) {
        MinecraftServer server = e.m_20194_();
        if (server == null) {
            return;
        }
        Data data = data(server);
        // The return point is removed as it is used, so each saved point sends its entity back
        // only once.
        Return saved = data.returns.remove(e.m_20148_());
        data.m_77762_();
        // Falls back when there is no saved point or the saved dimension is not loaded.
        ServerLevel dest = saved == null ? null : server.m_129880_(saved.dim);
        if (dest == null) {
            if (e instanceof ServerPlayer p) {
                // Raised like in move, so the gate does not cancel the trip home.
                pass = true;
                try {
                    VoidGatewayEntity.sendHome(p);
                } finally {
                    pass = false;
                }
            } else {
                ServerLevel overworld = server.m_129783_();
                BlockPos spawn = overworld.m_220360_();
                // Other entities go to the top surface above the overworld spawn point.
                move(e, overworld, Vec3.m_82539_(overworld.m_5452_(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn)), e.m_146908_());
            }
            return;
        }
        // The saved spot's chunk is loaded before the entity is placed there.
        dest.m_46865_(BlockPos.m_274561_(saved.x, saved.y, saved.z));
        move(e, dest, new Vec3(saved.x, saved.y, saved.z), e.m_146908_());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only at the end phase, once for each 40 ticks the server counter passes.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 40 != 0) {
            return; // every 40 ticks
        }
        MinecraftServer server = event.getServer();
        ServerLevel domain = server.m_129880_(LEVEL);
        if (domain == null) {
            return;
        }
        Data data = data(server);
        // Works on a copy because sessions are removed while the loop runs.
        for (Session s : List.copyOf(data.sessions)) {
            loadAround(domain, s.cx, s.cz); // keep the arena loaded while the session runs
            Vec3 c = new Vec3(s.cx + 0.5, 64.0, s.cz + 0.5);
            List<ServerPlayer> inside = new ArrayList<>();
            for (ServerPlayer p : domain.m_6907_()) {
                // Counts only by horizontal distance from the center; the fixed y of 64 in c is
                // never read, so height does not matter.
                if (p.m_6084_() && !p.m_5833_() && !p.m_7500_()
                        && Math.hypot(p.m_20185_() - c.f_82479_, p.m_20189_() - c.f_82481_) <= ARENA_REACH) {
                    inside.add(p);
                }
            }
            Entity entity = domain.m_8791_(s.dracosis);
            // While the boss is found alive the missing count is reset, so only a continuous
            // absence adds up to MISSING_GRACE.
            if (entity instanceof DracosisBossEntity boss && boss.m_6084_()) {
                s.missing = 0;
                if (inside.isEmpty() && !boss.isDefeated()) {
                    // No challenger left in the ring: Dracosis and his allies go back to where he came from.
                    ServerLevel home = server.m_129880_(s.home.dim);
                    // If his home dimension is not loaded, he goes to the overworld at the saved
                    // coordinates.
                    if (home == null) {
                        home = server.m_129783_();
                    }
                    Vec3 back = new Vec3(s.home.x, s.home.y, s.home.z);
                    home.m_46865_(BlockPos.m_274446_(back));
                    // Allies are gathered before the boss moves, because the search is made around
                    // his position in the domain.
                    List<Entity> followers = new ArrayList<>(domain.m_6443_(Mob.class, boss.m_20191_()
                            .m_82400_(ARENA_REACH), m -> m != boss && DracosisAllies.sameSide(boss, m)));
                    move(boss, home, back, boss.m_146908_());
                    for (Entity f : followers) { // allies land scattered around him
                        // Each ally lands at an independent random offset on x and z, scaled by 2,
                        // from his landing spot.
                        move(f, home, back.m_82520_(boss.m_217043_().m_188583_() * 2.0, 0.0,
                                boss.m_217043_().m_188583_() * 2.0), f.m_146908_());
                    }
                    data.sessions.remove(s);
                    data.m_77762_();
                }
                // While Dracosis lives, the session stays unless he was just sent home.
                continue;
            }
            if (inside.isEmpty()) {
                data.sessions.remove(s); // nothing here to watch
                data.m_77762_();
                continue;
            }
            // missing is not written by the save code, so after a reload the count starts again
            // from zero.
            if ((s.missing += 40) >= MISSING_GRACE) {
                // A minute without Dracosis: the players left get a way home
                openPortal(domain, new Vec3(c.f_82479_, groundY(domain, s.cx, s.cz) + 1.5, c.f_82481_));
                data.sessions.remove(s);
                data.m_77762_();
            }
        }
        // Castles are built when a player comes near a site; sites built with an older version are rebuilt.
        for (ServerPlayer p : domain.m_6907_()) {
            // Only sites that sitesNear returns and that are within 192 blocks horizontally get
            // built or checked.
            for (int[] site : DracosisCastle.sitesNear((int) p.m_20185_(), (int) p.m_20189_(), 1)) {
                if (Math.hypot(p.m_20185_() - site[0], p.m_20189_() - site[1]) <= 192.0) {
                    ensureCastle(domain, data, site);
                }
            }
        }
        // Players with a saved return point who are near neither an arena nor an exit portal are sent back.
        for (ServerPlayer p : List.copyOf(domain.m_6907_())) {
            // Players without a saved return point are never sent back by this check.
            if (p.m_7500_() || p.m_5833_() || !data.returns.containsKey(p.m_20148_())) {
                continue;
            }
            boolean near = false;
            for (Session s : data.sessions) {
                // Near means within 512 blocks horizontally of any running arena center, twice the
                // arena reach.
                if (Math.hypot(p.m_20185_() - s.cx, p.m_20189_() - s.cz) <= ARENA_SPACING / 8.0) {
                    near = true;
                }
            }
            // A player near an exit portal is left alone, so they can still walk through it.
            if (!near && domain.m_45976_(DomainExitPortalEntity.class, p.m_20191_()
                    .m_82400_(ARENA_REACH)).isEmpty()) {
                sendBack(p);
            }
        }
    }

    static void ensureCastle(ServerLevel domain, Data data, int[] site) {
        // Packs x into the high 32 bits and z into the low 32; masking z stops a negative z from
        // filling the high bits. Site (3, -1) gives 0x00000003FFFFFFFF.
        long key = ((long) site[0] << 32) ^ (site[1] & 0xFFFFFFFFL);
        Integer castleY = data.castles.get(key);
        // A castle saved without a version counts as version 1 and is always rebuilt. A version 2
        // castle is rebuilt only when its invocation block is missing.
        if (castleY != null && data.castleVersions.getOrDefault(key, 1) >= 2) {
            BlockPos inv = DracosisCastle.invocationPos(site, castleY);
            domain.m_46865_(inv); // load the chunk before reading the block
            if (domain.m_8055_(inv).m_60713_(ModBlocks.DRACOSIS_INVOCATION_BLOCK.get())) {
                return;
            }
        }
        building = true;
        try {
            // The stored value is the height that build returns; invocationPos uses it later to
            // find the block.
            data.castles.put(key, DracosisCastle.build(domain, site));
            data.castleVersions.put(key, 2);
        } finally {
            building = false;
        }
        // Marked dirty only after a rebuild; the early return leaves the data unchanged.
        data.m_77762_();
    }

    /**
     * Opens a rift in front of the player. Outside the domain it leads to a random one of the
     * first eight castle sites around the origin, built if needed; inside, it gets no destination.
     */
    public static boolean openRift(ServerLevel level, Player player) {
        MinecraftServer server = level.m_7654_();
        Vec3 dest = null;
        if (!in(player)) {
            ServerLevel domain = server.m_129880_(LEVEL);
            if (domain == null) {
                return false;
            }
            Data data = data(server);
            ensureShrine(domain, data);
            // Gets the sites near the origin, then picks one at random from the first eight. With
            // 20 sites the index is 0 to 7; with 5 sites it is 0 to 4.
            List<int[]> sites = DracosisCastle.sitesNear(0, 0, 4);
            if (sites.isEmpty()) {
                return false;
            }
            int[] site = sites.get(level.f_46441_.m_188503_(Math.min(8, sites.size())));
            ensureCastle(domain, data, site);
            // Built before the arrival point is read, so the rift leads to a castle that exists.
            dest = DracosisCastle.arrival(domain, site);
        }
        DimensionalRiftEntity rift = ModEntities.DIMENSIONAL_RIFT.get().m_20615_(level);
        if (rift == null) {
            return false;
        }
        // The look vector is flattened to the horizontal plane. When the player looks almost
        // straight up or down its squared length falls below 1.0E-4, so +z is used.
        Vec3 look = player.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (look.m_82556_() < 1.0E-4) {
            look = new Vec3(0.0, 0.0, 1.0);
        }
        // Places the rift 2.5 blocks ahead of the player on the flattened heading and 1 block up.
        Vec3 at = player.m_20182_().m_82549_(look.m_82541_().m_82490_(2.5)).m_82520_(0.0, 1.0, 0.0);
        rift.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        // dest stays null inside the domain, so a rift opened there gets no destination.
        rift.leadTo(dest);
        level.m_7967_(rift);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11859_,
                SoundSource.PLAYERS, 1.5F, 0.5F);
        level.m_8767_(ParticleTypes.f_123789_, at.f_82479_, at.f_82480_, at.f_82481_, 80, 0.4, 0.8, 0.4, 0.2);
        return true;
    }

    /** Sends a player home through a rift, bypassing the travel-cancel gate. */
    public static void sendHomeFromRift(ServerPlayer p) {
        pass = true;
        try {
            VoidGatewayEntity.sendHome(p);
        } finally {
            pass = false;
        }
    }

    // --- walls ---

    @SubscribeEvent
    public static void onTravel(EntityTravelToDimensionEvent event) {
        Entity e = event.getEntity();
        // Stops on the client, outside the domain, for Dracosis himself, or while pass is raised
        // by this class's own teleports.
        if (pass || e.m_9236_().m_5776_() || !in(e) || e instanceof DracosisBossEntity) {
            return;
        }
        // Dead and non-living entities may always leave.
        if (!(e instanceof LivingEntity living) || !living.m_6084_()) {
            return;
        }
        if (!inArena(e)) {
            return; // outside every arena ring, travel is free
        }
        // Any one of these three checks lets a player travel. guarded needs both the second and
        // the third to exempt a player.
        if (e instanceof Player player && (player.m_7500_() || player.m_5833_() || player.m_20310_(2))) {
            return;
        }
        event.setCanceled(true);
        if (e instanceof ServerPlayer serverPlayer) {
            serverPlayer.m_5661_(Component.m_237113_("There is no leaving his domain. Die, or kill him.")
            .m_130940_(ChatFormatting.DARK_PURPLE), true);
        }
    }

    /** Is this entity within reach of one of the running arenas? */
    public static boolean inArena(Entity e) {
        // Returns false off the domain or on the client, where no server is available.
        if (!in(e) || e.m_20194_() == null) {
            return false;
        }
        for (Session s : data(e.m_20194_()).sessions) {
            // Measured from the integer center, not the center + 0.5 used when placing people.
            if (Math.hypot(e.m_20185_() - s.cx, e.m_20189_() - s.cz) <= ARENA_REACH) {
                return true;
            }
        }
        return false;
    }

    /** The spot directly above an invocation block stays editable in the domain. */
    public static boolean offeringSpot(Level level, BlockPos pos) {
        // Checks the block directly below pos; the spot above an invocation block stays editable.
        return level.m_8055_(pos.m_7495_()).m_60713_(ModBlocks.DRACOSIS_INVOCATION_BLOCK.get());
    }

    private static boolean guarded(Level level, @Nullable Player p) {
        // A null player counts as guarded, so edits with no player behind them are blocked too. A
        // player is exempt only when both checks hold.
        return !level.m_5776_() && level.m_46472_() == LEVEL
                && (p == null || !p.m_7500_() || !p.m_20310_(2));
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof Level level
                && guarded(level, event.getPlayer()) && !offeringSpot(level, event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof Level level
                && guarded(level, event.getEntity() instanceof Player p ? p : null)
                && !offeringSpot(level, event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBucket(FillBucketEvent event) {
        // Buckets have no spot exemption, unlike block breaking and placing.
        if (guarded(event.getLevel(), event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** Explosions in the domain destroy no blocks. */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!event.getLevel().m_5776_() && event.getLevel().m_46472_() == LEVEL) {
            // Only the block list is cleared; the explosion itself still happens.
            event.getAffectedBlocks().clear();
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && in(p)) {
            Data data = data(p.f_8924_);
            // A player who dies inside loses their return point, so the tick's return check skips
            // them afterwards.
            if (data.returns.remove(p.m_20148_()) != null) {
                data.m_77762_();
            }
        }
    }

    // --- persistent dimension-wide state ---

    record Return(ResourceKey<Level> dim, double x, double y, double z) {
        /**
         * Saves the dimension as its location string and the coordinates as doubles; load reads
         * the same keys back.
         */
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Dim", dim.m_135782_().toString());
            t.m_128347_("X", x);
            t.m_128347_("Y", y);
            t.m_128347_("Z", z);
            return t;
        }

        static Return load(CompoundTag t) {
            return new Return(ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation(t.m_128461_("Dim"))),
                    t.m_128459_("X"), t.m_128459_("Y"), t.m_128459_("Z"));
        }
    }

    /**
     * One running arena. It holds its Dracosis's UUID, the center column and his home point;
     * missing counts ticks during which he was not found.
     */
    static final class Session {
        final UUID dracosis;
        final int cx, cz;
        final Return home;
        int missing;
        Session(UUID dracosis, int cx, int cz, Return home) {
            this.dracosis = dracosis;
            this.cx = cx;
            this.cz = cz;
            this.home = home;
        }
    }

    static final class Data extends SavedData {
        /**
         * Index of the next arena. Saved, so arena spacing keeps growing after a restart.
         */
        int nextArena;
        /**
         * Saved return points, keyed by entity UUID, one per entity.
         */
        final Map<UUID, Return> returns = new HashMap<>();
        final List<Session> sessions = new ArrayList<>();
        final Map<Long, Integer> castles = new HashMap<>(); // site key -> build height
        final Map<Long, Integer> castleVersions = new HashMap<>(); // site key -> build version
        int shrineY = Integer.MIN_VALUE;

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            // Each return entry is that point's own tag with the entity's UUID added under Id.
            tag.m_128405_("NextArena", nextArena);
            ListTag returnList = new ListTag();
            returns.forEach((id, ret) -> {
                CompoundTag entry = ret.save();
                entry.m_128362_("Id", id);
                returnList.add(entry);
            });
            tag.m_128365_("Returns", returnList);
            ListTag sessionList = new ListTag();
            for (Session se : sessions) {
                CompoundTag t = new CompoundTag();
                t.m_128362_("Dracosis", se.dracosis);
                t.m_128405_("CX", se.cx);
                t.m_128405_("CZ", se.cz);
                t.m_128365_("Home", se.home.save());
                sessionList.add(t);
            }
            tag.m_128365_("Sessions", sessionList);
            ListTag castleList = new ListTag();
            castles.forEach((k, y) -> {
                CompoundTag entry = new CompoundTag();
                entry.m_128356_("K", k);
                entry.m_128405_("Y", y);
                // A castle with no recorded version is written as version 1.
                entry.m_128405_("V", castleVersions.getOrDefault(k, 1));
                castleList.add(entry);
            });
            tag.m_128365_("BuiltCastles", castleList);
            tag.m_128405_("ShrineY", shrineY);
            return tag;
        }

        static Data load(CompoundTag tag) {
            Data result = new Data();
            result.nextArena = tag.m_128451_("NextArena");
            // Lists are read as compound tags, as the casts require; entries of any other type are
            // not returned.
            for (Tag t : tag.m_128437_("Returns", 10)) {
                CompoundTag c = (CompoundTag) t;
                result.returns.put(c.m_128342_("Id"), Return.load(c));
            }
            for (Tag t : tag.m_128437_("Sessions", 10)) {
                CompoundTag c = (CompoundTag) t;
                result.sessions.add(new Session(c.m_128342_("Dracosis"), c.m_128451_("CX"),
                        c.m_128451_("CZ"), Return.load(c.m_128469_("Home"))));
            }
            for (Tag t : tag.m_128437_("BuiltCastles", 10)) {
                CompoundTag c = (CompoundTag) t;
                result.castles.put(c.m_128454_("K"), c.m_128451_("Y"));
                // Castles saved without V load as version 1, so ensureCastle rebuilds them.
                result.castleVersions.put(c.m_128454_("K"), c.m_128441_("V") ? c.m_128451_("V") : 1);
            }
            // Without a saved ShrineY the shrine counts as never built.
            if (tag.m_128441_("ShrineY")) {
                result.shrineY = tag.m_128451_("ShrineY");
            }
            return result;
        }
    }

    /**
     * Loads the data from storage or creates a new empty one under this name. The same object is
     * returned each time, so all callers share its state.
     */
    private static Data data(MinecraftServer server) {
        // Stored in the overworld's data storage regardless of where the caller stands.
        return server.m_129783_().m_8895_().m_164861_(Data::load, Data::new,
                "goldswands_dracosis_domain");
    }
}
