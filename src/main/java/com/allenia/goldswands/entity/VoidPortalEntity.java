/*
 * A thin doorway entity fixed to a block face. Its orientation, its own id, its owner's id and a
 * linked flag are kept in synced entity data, so clients can build the same box and show
 * particles. Each server tick it asks the VoidPortals registry whether it has expired or vanished
 * and which portal of the same owner comes next. Any entity overlapping the zone in front of the
 * face is handed to send(). send() picks an exit point, maps the entity's motion through carry()
 * and teleports it by one of three routes. A tag holding the exit portal's id stops arrivals from
 * being sent straight back. setup() must run after construction, or the first server tick removes
 * the portal.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.spells.VoidPortals;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * The void portal - a thin doorway entity set against a wall.
 *
 * While its owner has another portal to link to, anything that steps into it
 * is carried to the next portal, keeping its motion.
 */
public class VoidPortalEntity extends Entity {

    /**
     * Directions are stored as their byte index and rebuilt through Direction.m_122376_ in face()
     * and up().
     */
    private static final EntityDataAccessor<Byte> FACE =
            SynchedEntityData.m_135353_(VoidPortalEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Byte> UP =
            SynchedEntityData.m_135353_(VoidPortalEntity.class, EntityDataSerializers.f_135027_);
    /**
     * Recomputed by the server every tick from the registry. The client branch of the tick reads
     * it to decide whether to show particles.
     */
    private static final EntityDataAccessor<Boolean> LINKED =
            SynchedEntityData.m_135353_(VoidPortalEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Optional<UUID>> ID =
            SynchedEntityData.m_135353_(VoidPortalEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(VoidPortalEntity.class, EntityDataSerializers.f_135041_);

    /** Marker on an entity that just arrived through a void portal:
     * the UUID of the portal it stepped out of. Cleared on leaving that portal. */
    private static final String ARRIVED_TAG = "GoldswandsVoidPortalArrivedAt";
    /** Least outward speed an entity leaves the exit portal with. */
    private static final double MIN_EXIT_SPEED = 0.1;

    public VoidPortalEntity(EntityType<? extends VoidPortalEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * The linked flag is set from the registry right away, so the state shown before the first
     * tick is correct.
     */
    public void setup(UUID id, UUID ownerId, Direction face, Direction up, Vec3 centre) {
        this.f_19804_.m_135381_(ID, Optional.of(id));
        this.f_19804_.m_135381_(OWNER, Optional.of(ownerId));
        this.f_19804_.m_135381_(FACE, (byte) face.m_122411_());
        this.f_19804_.m_135381_(UP, (byte) up.m_122411_());
        this.m_6034_(centre.f_82479_, centre.f_82480_, centre.f_82481_);
        if (this.m_9236_() instanceof ServerLevel sl) {
            this.setLinked(VoidPortals.get(sl.m_7654_()).isLinked(ownerId));
        }
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(FACE, (byte) Direction.NORTH.m_122411_());
        this.f_19804_.m_135372_(UP, (byte) Direction.UP.m_122411_());
        this.f_19804_.m_135372_(LINKED, false);
        this.f_19804_.m_135372_(ID, Optional.empty());
        this.f_19804_.m_135372_(OWNER, Optional.empty());
    }

    public Direction face() { return Direction.m_122376_(this.f_19804_.m_135370_(FACE)); }
    public Direction up() { return Direction.m_122376_(this.f_19804_.m_135370_(UP)); }
    public boolean linked() { return this.f_19804_.m_135370_(LINKED); }
    public void setLinked(boolean v) { this.f_19804_.m_135381_(LINKED, v); }
    @Nullable public UUID portalId() { return this.f_19804_.m_135370_(ID).orElse(null); }
    @Nullable public UUID ownerId() { return this.f_19804_.m_135370_(OWNER).orElse(null); }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        // Changing either direction rebuilds the box, so a client receiving the synced orientation
        // gets the same thin shape as the server.
        super.m_7350_(key);
        if (FACE.equals(key) || UP.equals(key)) this.m_20011_(this.m_142242_());
    }

    /** A thin box against the wall: 0.1 deep, two blocks tall, one block wide. */
    @Override
    protected AABB m_142242_() {
        // entityData is null while the superclass constructor sets up the bounding box.
        if (this.f_19804_ == null) return super.m_142242_();
        // Example: with face NORTH (0,0,-1) and up UP, side = up × n = (-1,0,0), and the extent is
        // (0.5, 1, 0.05). That gives a box 1 wide, 2 tall and 0.1 deep around the position.
        Vec3 n = Vec3.m_82528_(face().m_122436_());
        Vec3 up = Vec3.m_82528_(up().m_122436_());
        Vec3 side = up.m_82537_(n);
        Vec3 extent = abs(n).m_82490_(0.05).m_82549_(abs(up).m_82490_(1.0)).m_82549_(abs(side).m_82490_(0.5));
        Vec3 c = this.m_20182_();
        return new AABB(c.m_82546_(extent), c.m_82549_(extent));
    }

    private static Vec3 abs(Vec3 v) { return new Vec3(Math.abs(v.f_82479_), Math.abs(v.f_82480_), Math.abs(v.f_82481_)); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) {
            // On one client tick in three, a linked portal emits a particle on an ellipse with
            // half-width 0.5 along the side axis and half-height 1 along up. Each particle drifts
            // out of the face at 0.02.
            if (linked() && f_19796_.m_188503_(3) == 0) {
                Vec3 n = Vec3.m_82528_(face().m_122436_());
                Vec3 up = Vec3.m_82528_(up().m_122436_());
                Vec3 side = up.m_82537_(n);
                double t = f_19796_.m_188500_() * Math.PI * 2.0;
                Vec3 p = m_20182_().m_82549_(side.m_82490_(Math.cos(t) * 0.5)).m_82549_(up.m_82490_(Math.sin(t)));
                this.m_9236_().m_7106_(ParticleTypes.f_123789_, p.f_82479_, p.f_82480_, p.f_82481_,
                        n.f_82479_ * 0.02, n.f_82480_ * 0.02, n.f_82481_ * 0.02);
            }
            return;
        }

        ServerLevel level = (ServerLevel) this.m_9236_();
        UUID id = portalId();
        UUID owner = ownerId();
        VoidPortals portals = VoidPortals.get(level.m_7654_());

        // Once a second, let the registry expire this portal if its time is up.
        if (id != null && this.f_19797_ % 20 == 0) {
            // The registry decides expiry from the level's game time. This portal only gives it a
            // chance every 20 ticks.
            portals.expireIfDue(level.m_7654_(), id, level.m_46467_());
        }

        // Gone when unconfigured, or when the registry no longer knows it (checked once a second).
        if (id == null || owner == null || (this.f_19797_ % 20 == 0 && !portals.exists(id))) {
            this.m_146870_();
            return;
        }

        // The flag is set every tick, so a portal relinks or unlinks as the owner's other portals
        // come and go.
        VoidPortals.Rec dest = portals.next(owner, id);
        this.setLinked(dest != null);
        if (dest == null) return;   // a doorway with no way anywhere is just scenery

        // The trigger zone reaches 0.6 out from the face.
        Vec3 n = Vec3.m_82528_(face().m_122436_());
        // The zone reaches 0.6 along the face normal from the thin box. The search area adds 3
        // blocks, so entities that have just left the zone are still seen and can have their
        // arrival tag cleared.
        AABB passage = this.m_20191_().m_82369_(n.m_82490_(0.6));
        for (Entity entity : level.m_6249_(this, passage.m_82400_(3.0),
                e -> !(e instanceof VoidPortalEntity) && e.m_6084_() && !e.m_5833_() && !e.m_20159_())) {
            boolean inside = entity.m_20191_().m_82381_(passage);
            CompoundTag data = entity.getPersistentData();
            // An entity that was just delivered to this portal is skipped while it stands in the
            // zone. Its tag is removed only once it is outside, which makes this portal usable for
            // it again.
            if (data.m_128403_(ARRIVED_TAG) && data.m_128342_(ARRIVED_TAG).equals(id)) {
                if (!inside) data.m_128473_(ARRIVED_TAG);
                continue;
            }
            if (inside) send(level, entity, this, dest);
        }
    }

    /** Maps a motion vector from the entry portal's frame to the exit's: into
     * the entry face becomes out of the exit face, up stays up, and the side
     * axis follows. */
    static Vec3 carry(Vec3 v, Direction inFace, Direction inUp, Direction outFace, Direction outUp) {
        // Components are taken against the reversed entry normal, entry up and entry right, then
        // rebuilt on the exit normal, up and right. Example: entry face NORTH and exit face EAST,
        // both with up UP. A velocity (0,0,0.5) into the entry gives a = 0.5 and leaves as
        // (0.5,0,0). A sideways (-0.2,0,0) gives c = 0.2 and leaves as (0,0,0.2).
        Vec3 inN = Vec3.m_82528_(inFace.m_122436_());
        Vec3 inU = Vec3.m_82528_(inUp.m_122436_());
        Vec3 outN = Vec3.m_82528_(outFace.m_122436_());
        Vec3 outU = Vec3.m_82528_(outUp.m_122436_());
        Vec3 inR = inN.m_82490_(-1).m_82537_(inU);
        Vec3 outR = outN.m_82537_(outU);
        double a = v.m_82526_(inN.m_82490_(-1)), b = v.m_82526_(inU), c = v.m_82526_(inR);
        return outN.m_82490_(a).m_82549_(outU.m_82490_(b)).m_82549_(outR.m_82490_(c));
    }

    /**
     * Where an entity is going: for players, the position change over the
     * last tick when there is any; otherwise the entity's delta movement.
     */
    private static Vec3 motionOf(Entity entity) {
        if (entity instanceof Player) {
            Vec3 moved = new Vec3(
                    entity.m_20185_() - entity.f_19854_,
                    entity.m_20186_() - entity.f_19855_,
                    entity.m_20189_() - entity.f_19856_);
            // A squared movement of 1e-6 or less counts as standing still, and the delta movement
            // is used instead.
            if (moved.m_82556_() > 1.0E-6) return moved;
        }
        return entity.m_20184_();
    }

    private static void send(ServerLevel from, Entity entity, VoidPortalEntity entry, VoidPortals.Rec dest) {
        ServerLevel to = from.m_7654_().m_129880_(dest.dimension());
        // If the destination dimension cannot be found, the entity stays where it is.
        if (to == null) return;
        // The chunk containing the exit centre is requested before the entity is placed there.
        to.m_46865_(BlockPos.m_274446_(dest.centre()));

        Vec3 n = Vec3.m_82528_(dest.face().m_122436_());
        Vec3 c = dest.centre();
        Vec3 exit;
        // A floor portal puts the feet 0.05 above the centre. A ceiling portal hangs the entity so
        // its head sits 0.05 below. A wall portal sets the feet at the bottom edge, 1 below the
        // centre plus 0.01, pushed out by half the entity's width plus 0.15, which is 0.45 for a
        // width of 0.6.
        if (dest.face() == Direction.UP) {
            exit = c.m_82520_(0, 0.05, 0);
        } else if (dest.face() == Direction.DOWN) {
            exit = c.m_82492_(0, entity.m_20206_() + 0.05, 0);
        } else {
            exit = new Vec3(c.f_82479_, c.f_82480_ - 1 + 0.01, c.f_82481_)
                    .m_82549_(n.m_82490_(entity.m_20205_() / 2.0F + 0.15));
        }

        Vec3 carried = carry(motionOf(entity), entry.face(), entry.up(), dest.face(), dest.up());
        double out = carried.m_82526_(n);
        // Only the outward component is raised, and all else is kept. If out is -0.3, 0.4 along
        // the normal is added, so the entity leaves at exactly 0.1.
        Vec3 vel = out < MIN_EXIT_SPEED ? carried.m_82549_(n.m_82490_(MIN_EXIT_SPEED - out)) : carried;
        // Wall exits turn the entity to look out of the portal; EAST gives atan2(0,1) = 0, so -90.
        // Floor and ceiling exits keep the entity's own yaw.
        float yaw = dest.face().m_122434_().m_122479_()
                ? (float) (Mth.m_14136_(n.f_82481_, n.f_82479_) * (180.0 / Math.PI)) - 90.0F
                : entity.m_146908_();

        from.m_5594_(null, entity.m_20183_(), SoundEvents.f_11852_, SoundSource.NEUTRAL, 0.6F, 1.4F);

        Entity arrived;
        // Players go through m_8999_ in any level. Other entities are moved in place within a
        // level, or go through changeDimension across levels.
        if (entity instanceof ServerPlayer player) {
            player.m_8999_(to, exit.f_82479_, exit.f_82480_, exit.f_82481_, yaw, player.m_146909_());
            player.m_20256_(vel);
            player.f_19864_ = true;   // ship the new motion to the client
            arrived = player;
        } else if (to == from) {
            entity.m_6021_(exit.f_82479_, exit.f_82480_, exit.f_82481_);
            entity.m_146922_(yaw);
            entity.m_20256_(vel);
            arrived = entity;
        } else {
            // The teleporter supplies the exit point, velocity and yaw worked out above, and
            // suppresses its own sound, since this method plays one at each end.
            arrived = entity.changeDimension(to, new ITeleporter() {
                @Override
                public PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld,
                        Function<ServerLevel, PortalInfo> defaultPortalInfo) {
                    return new PortalInfo(exit, vel, yaw, entity.m_146909_());
                }
                @Override
                public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw,
                        Function<Boolean, Entity> repositionEntity) {
                    return repositionEntity.apply(false);
                }
                @Override
                public boolean playTeleportSound(ServerPlayer player,
                        ServerLevel sourceWorld, ServerLevel destWorld) { return false; }
            });
        }

        // A failed dimension change returns null, and then no tag or arrival sound is set. Tagging
        // with the exit portal's id makes that portal skip the entity until it steps out of its
        // zone.
        if (arrived != null) {
            arrived.m_183634_();
            arrived.getPersistentData().m_128362_(ARRIVED_TAG, dest.id());
            to.m_5594_(null, BlockPos.m_274446_(exit),
                    SoundEvents.f_11852_, SoundSource.NEUTRAL, 0.6F, 1.4F);
        }
    }

    @Override public boolean m_6087_() { return true; }
    /**
     * The portal rejects all damage.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_142391_() { return true; }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Missing ids leave the optionals empty, so the next server tick removes the portal. The
        // box is rebuilt from the loaded orientation.
        if (tag.m_128403_("PortalId")) this.f_19804_.m_135381_(ID, Optional.of(tag.m_128342_("PortalId")));
        if (tag.m_128403_("Owner")) this.f_19804_.m_135381_(OWNER, Optional.of(tag.m_128342_("Owner")));
        this.f_19804_.m_135381_(FACE, tag.m_128445_("Face"));
        this.f_19804_.m_135381_(UP, tag.m_128445_("Up"));
        this.m_20011_(this.m_142242_());
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (portalId() != null) tag.m_128362_("PortalId", portalId());
        if (ownerId() != null) tag.m_128362_("Owner", ownerId());
        tag.m_128344_("Face", this.f_19804_.m_135370_(FACE));
        tag.m_128344_("Up", this.f_19804_.m_135370_(UP));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The Forge spawning packet is used so the client creates this entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
