/*
 * On the server, every 10 ticks, this code finds each loaded TameDragon that has an owner id (the
 * former owner for evil dragons), is in mode 0 and passes the m_20160_ and m_20159_ checks. It
 * records that dragon in the Known saved data and calls bringTo when the owner is in another level
 * or beyond LEASH. Every 40 ticks, remembered dragons that are not loaded get a FETCH ticket on
 * their last chunk, so a later 10-tick pass can see them; each dragon gets up to MAX_FETCH_TRIES
 * attempts. Known persists, FETCH_TRIES lives only in memory, and onDeath drops dead dragons from
 * Known.
 */
package com.allenia.goldswands.dragons;

import com.allenia.goldswands.entity.EntityIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Keeps tame dragons near their owners.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DragonFollowEvents {

    private DragonFollowEvents() {
    }

    /** Distance from the owner beyond which a following dragon is brought back. */
    private static final double LEASH = 32.0D;

    /**
     * The ticket type is built once at class load; its comparator reports every pair of chunk
     * positions as equal.
     */
    private static final TicketType<ChunkPos> FETCH =
            TicketType.m_9465_("goldswands_dragon_fetch", (a, b) -> 0, 100);

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Passes run only in the END phase, on ticks 0, 10, 20 and so on; the fetch pass also
        // needs a multiple of 40, so it runs on ticks 40 and 80 but not 50.
        if (server == null || server.m_129921_() % 10 != 0) {
            return;
        }
        Known known = Known.get(server);
        // seen marks dragons handled in this pass, so the fetch pass skips them; only containsKey
        // is read, so the Boolean carries nothing.
        Map<UUID, Boolean> seen = new HashMap<>();
        for (TameDragon d : EntityIndex.loaded(TameDragon.class)) {
            if (!(d.m_9236_() instanceof ServerLevel level)) {
                continue;
            }
            //evil dragons track their former owner
            UUID ownerId = d.isEvil() ? d.formerOwner() : d.m_21805_();
            // A dragon that fails any of these tests is dropped from Known at once, so it will not
            // be fetched if it later unloads.
            if (ownerId == null || d.mode() != 0
                    || d.m_20160_() || d.m_20159_()) {
                known.forget(d.m_20148_());
                continue;
            }
            seen.put(d.m_20148_(), true);
            // A dragon that is loaded again resets its count, so the limit applies to consecutive
            // passes where it was missing.
            FETCH_TRIES.remove(d.m_20148_());
            known.remember(d.m_20148_(), ownerId, level.m_46472_(), d.m_20182_());
            ServerPlayer owner = server.m_6846_().m_11259_(ownerId);
            // The dragon stays remembered even when the owner is offline or fails these checks; it
            // just is not moved this pass.
            if (owner == null || owner.m_5833_() || !owner.m_6084_()) {
                continue;
            }
            // Comparing against LEASH squared avoids a root: the limit is 1024, so a dragon 33
            // blocks off (1089) is brought back and one at 31 (961) is not.
            boolean away = owner.m_9236_() != level || d.m_20280_(owner) > LEASH * LEASH;
            if (away) {
                bringTo(d, owner);
            }
        }
        //every 40 ticks, load the chunk of each remembered dragon that is not loaded
        //and whose owner is far from its last spot, so it can be fetched.
        if (server.m_129921_() % 40 != 0) {
            return;
        }
        List<UUID> gone = new ArrayList<>();
        // Entries are not removed while iterating; they go into gone and are forgotten after the
        // loop, because forget changes spots.
        for (Map.Entry<UUID, Known.Spot> e : known.spots.entrySet()) {
            if (seen.containsKey(e.getKey()) || EntityIndex.find(e.getKey()) != null) {
                continue;
            }
            Known.Spot s = e.getValue();
            ServerPlayer owner = server.m_6846_().m_11259_(s.owner);
            // An offline owner skips the entry without counting a try, so that dragon's entry
            // stays until the owner returns.
            if (owner == null) {
                continue;
            }
            ServerLevel level = server.m_129880_(s.dimension);
            // A dimension key the server cannot resolve is skipped each time, without counting a
            // try.
            if (level == null || (owner.m_9236_() == level && owner.m_20182_().m_82557_(s.pos) <= LEASH * LEASH)) {
                continue; //owner is already near the dragon's last spot
            }
            //give up on a dragon after too many fetch attempts
            int tries = FETCH_TRIES.merge(e.getKey(), 1, Integer::sum);
            // merge starts a new id at 1, so the eleventh counted pass (11 > 10) discards the
            // dragon from both Known and FETCH_TRIES.
            if (tries > MAX_FETCH_TRIES) {
                gone.add(e.getKey());
                continue;
            }
            // The last position is floored to a block and then to its chunk; the same ChunkPos is
            // both the ticket position and its value.
            ChunkPos cp = new ChunkPos(BlockPos.m_274446_(s.pos));
            level.m_7726_().m_8387_(FETCH, cp, 2, cp);
            // Once the dragon appears in EntityIndex, the 10-tick pass sees it, clears its tries
            // and brings it to the owner.
            level.m_6325_(cp.f_45578_, cp.f_45579_);
        }
        for (UUID id : gone) {
            known.forget(id);
            FETCH_TRIES.remove(id);
        }
    }

    //fetch attempts per missing dragon; cleared once the dragon is seen again
    private static final Map<UUID, Integer> FETCH_TRIES = new HashMap<>();
    /**
     * FETCH_TRIES above is touched only by the tick handler and is kept only in memory, so counts
     * start over with each server start.
     */
    private static final int MAX_FETCH_TRIES = 10;

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // The pattern match also binds level, whose m_7654_ gives the server that Known.get needs.
        if (event.getEntity() instanceof TameDragon d
                && d.m_9236_() instanceof ServerLevel level) {
            //dead dragons are no longer fetched
            Known.get(level.m_7654_()).forget(d.m_20148_());
        }
    }

    /** Teleport the dragon to a spot behind the owner, changing dimension if needed. */
    private static void bringTo(TameDragon d, ServerPlayer owner) {
        //horizontal look direction of the owner
        Vec3 back = owner.m_20154_().m_82542_(1.0, 0.0, 1.0);
        // A near-zero horizontal look vector gives no direction to step back along, so +z is used
        // instead.
        if (back.m_82556_() < 1.0E-4) {
            back = new Vec3(0.0, 0.0, 1.0);
        }
        //evil dragons appear farther behind and higher up
        var spot = d.isEvil()
                ? owner.m_20182_().m_82546_(back.m_82541_().m_82490_(16.0)).m_82520_(0.0, 6.0, 0.0)
                : owner.m_20182_().m_82546_(back.m_82541_().m_82490_(2.5)).m_82520_(0.0, 1.5, 0.0);
        // For an owner at (0, 64, 0) whose horizontal direction is +x, a tame dragon goes to
        // (-2.5, 65.5, 0) and an evil one to (-16, 70, 0).
        ServerLevel to = (ServerLevel) owner.m_9236_();
        //evil dragons target the owner; tame ones drop their target
        d.m_6710_(d.isEvil() ? owner : null);
        // Targeting and this reset run before either branch, so they apply whether or not the
        // dimension changes.
        d.m_21573_().m_26573_();
        // Within the same level, the dragon is placed directly and its motion is zeroed, with no
        // dimension change.
        if (d.m_9236_() == to) {
            d.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
            d.m_20256_(Vec3.f_82478_);
            return;
        }
        // Across levels, the custom teleporter replaces the default portal logic so the dragon
        // arrives exactly at spot.
        d.changeDimension(to, new ITeleporter() {
            @Override
            public PortalInfo getPortalInfo(
                    Entity e, ServerLevel destWorld,
                    Function<ServerLevel, PortalInfo> dp) {
                // The arrival point is spot with zero motion, facing the owner's m_146908_ with
                // the second angle at 0.
                return new PortalInfo(
                        spot, Vec3.f_82478_, owner.m_146908_(), 0.0F);
            }

            @Override
            public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld,
                                      float yaw,
                                      Function<Boolean, Entity> repositionEntity) {
                // repositionEntity is applied with false, and its result becomes the placed
                // entity.
                return repositionEntity.apply(false);
            }

            @Override
            public boolean playTeleportSound(ServerPlayer player, ServerLevel sourceWorld,
                                             ServerLevel destWorld) {
                // Returning false keeps the dimension change silent.
                return false;
            }
        });
    }

    /**
     * Remembers where each following dragon was last seen, so it can be
     * fetched while its chunk is not loaded.
     */
    static final class Known extends SavedData {

        /**
         * The saved-data name; renaming it would leave existing saves unread.
         */
        private static final String ID = "goldswands_following_dragons";

        /** Owner, dimension and position of a dragon when last seen. */
        record Spot(UUID owner, ResourceKey<Level> dimension,
                    Vec3 pos) {
        }

        /**
         * Keyed by dragon UUID, so each dragon has at most one remembered spot.
         */
        final Map<UUID, Spot> spots = new HashMap<>();

        static Known get(MinecraftServer server) {
            // Always read from server.m_129783_(), so dragons in every dimension share one record.
            return server.m_129783_().m_8895_()
                    .m_164861_(Known::load, Known::new, ID);
        }

        void remember(UUID dragon, UUID owner,
                      ResourceKey<Level> dim, Vec3 pos) {
            Spot old = this.spots.get(dragon);
            // A spot is rewritten only on an owner or dimension change, or a squared move of 16 or
            // more: (0,64,0) to (3,64,0) gives 9 and is skipped, while (4,64,0) gives 16 and is
            // stored.
            if (old != null && old.owner.equals(owner) && old.dimension == dim
                    && old.pos.m_82557_(pos) < 16.0) {
                return; //little movement: no need to dirty the file
            }
            this.spots.put(dragon, new Spot(owner, dim, pos));
            // Marks the data dirty so the new spot is written with m_7176_.
            m_77762_();
        }

        void forget(UUID dragon) {
            // The data is marked dirty only when an entry was actually removed.
            if (this.spots.remove(dragon) != null) {
                m_77762_();
            }
        }

        static Known load(CompoundTag tag) {
            Known k = new Known();
            // Each Dragons entry is cast to CompoundTag and must carry the Id, Owner, Dim and
            // X/Y/Z keys that m_7176_ writes.
            for (Tag t : tag.m_128437_("Dragons", 10)) {
                CompoundTag c = (CompoundTag) t;
                k.spots.put(c.m_128342_("Id"), new Spot(c.m_128342_("Owner"),
                        ResourceKey.m_135785_(Registries.f_256858_,
                                new ResourceLocation(c.m_128461_("Dim"))),
                        new Vec3(c.m_128459_("X"), c.m_128459_("Y"), c.m_128459_("Z"))));
            }
            return k;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            this.spots.forEach((id, s) -> {
                CompoundTag c = new CompoundTag();
                c.m_128362_("Id", id);
                c.m_128362_("Owner", s.owner);
                // The dimension is stored as its location string; load rebuilds it as a level
                // ResourceKey.
                c.m_128359_("Dim", s.dimension.m_135782_().toString());
                c.m_128347_("X", s.pos.f_82479_);
                c.m_128347_("Y", s.pos.f_82480_);
                c.m_128347_("Z", s.pos.f_82481_);
                list.add(c);
            });
            tag.m_128365_("Dragons", list);
            return tag;
        }
    }
}
