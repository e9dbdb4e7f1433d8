// Stand-in for Minecraft's Entity: keeps level, position, rotation, motion, bounding box, tags, persistent and synced data, capabilities (saved as ForgeCaps), passengers (seated each tick at the vehicle's riding height, after the vehicle's tick) and NBT; the side that moves an entity is the controlling player's own client, else the server (m_6109_); each tick tells the blocks it is inside; a move down lands on the first block top under its box on the way (the block hears the fall, and is stepped on unless the entity sneaks), any other move leaves it off the ground (a player's flag keeps its own rule); its pick is the level's clip from the eyes along the look; each base tick finds the fluids its box is in (each fluid type's height on it) and the fluid at its eyes, which the fluid questions answer from; no other physics or collision, no swimming, currents, drowning or sound.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.fluids.FluidType;

public abstract class Entity extends net.minecraftforge.common.capabilities.CapabilityProvider<Entity> {
    protected static final AtomicInteger f_19843_ = new AtomicInteger();
    private static final EntityDimensions NO_SIZE = EntityDimensions.m_20395_(0.6F, 1.8F);
    protected static final EntityDataAccessor<Byte> f_19805_ = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135027_);

    private final EntityType<?> type;
    private Level level;
    private int id = f_19843_.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    private double x, y, z;
    private double motionX, motionY, motionZ;
    private float yRot, xRot;
    public double f_19854_, f_19855_, f_19856_, f_19790_, f_19791_, f_19792_;
    public float f_19859_, f_19860_;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    public int f_19797_;
    public float f_19789_;
    public int f_19802_;
    public boolean f_19812_, f_19864_, f_19862_, f_19863_, f_19794_, f_19850_, f_146808_, f_201939_;
    /** Official names written by files from another version: Java fields cannot alias, so these are their own fields, written wherever the stand-in writes the SRG ones. */
    public float fallDistance;
    public boolean hasImpulse, hurtMarked;
    public double yo;
    private boolean onGround, invulnerable, silent, noGravity, customNameVisible;
    private int remainingFireTicks, ticksFrozen, portalCooldown, airSupply = 300;
    @Nullable private Component customName;
    @Nullable private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private Entity vehicle;

    /**
     * Forge's constructor also posts EntityEvent.EntityConstructing to the event bus; no such
     * event is posted here.
     */
    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.dimensions = type == null ? NO_SIZE : type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.f_19804_.m_135372_(f_19805_, (byte) 0);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
    }

    public interface MoveFunction {
        void m_20372_(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) { this.destroy = destroy; }

        public boolean m_146965_() { return destroy; }
    }

    public enum MovementEmission { NONE, SOUNDS, EVENTS, ALL }

    /**
     * This and the next two are abstract in the game, so every entity class there must define its
     * synced data and its extra save fields. Here they default to doing nothing.
     */
    protected void m_8097_() {}
    protected void m_7378_(CompoundTag tag) {}
    protected void m_7380_(CompoundTag tag) {}
    public void m_7350_(EntityDataAccessor<?> key) {}

    // ---- identity and level ----
    public EntityType<?> m_6095_() { return type; }
    public EntityType<?> getType() { return m_6095_(); }
    public int m_19879_() { return id; }
    public int getId() { return m_19879_(); }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public UUID getUUID() { return m_20148_(); }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public void setUUID(UUID uuid) { m_20084_(uuid); }
    public Level m_9236_() { return level; }
    public Level level() { return m_9236_(); }
    protected void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    @Nullable public MinecraftServer getServer() { return m_20194_(); }
    public DamageSources m_269291_() { return level.m_269111_(); }
    public DamageSources damageSources() { return m_269291_(); }
    public RandomSource m_217043_() { return f_19796_; }
    public RandomSource getRandom() { return m_217043_(); }
    public boolean m_7306_(Entity other) { return this == other; }
    public boolean m_20310_(int level) { return false; }
    /** Chat to this entity as a command source: only players show it. */
    public void m_213846_(Component message) {}
    /** Light is not simulated: every spot counts as fully lit. */
    public float m_213856_() { return 1.0F; }

    // ---- names ----
    public Component m_7755_() { return customName != null ? customName : m_5677_(); }
    protected Component m_5677_() { return type == null ? Component.m_237113_("entity") : type.m_20676_(); }
    /**
     * In the game the display name also carries the scoreboard team's formatting, a hover event
     * for the entity, and the UUID as click insertion. Here it is the plain name.
     */
    public Component m_5446_() { return m_7755_(); }
    public Component getDisplayName() { return m_5446_(); }
    public boolean m_8077_() { return customName != null; }
    @Nullable public Component m_7770_() { return customName; }
    public void m_6593_(@Nullable Component name) { this.customName = name; }
    public void setCustomName(@Nullable Component name) { m_6593_(name); }
    public void setCustomNameVisible(boolean visible) { m_20340_(visible); }
    public boolean m_20151_() { return customNameVisible; }
    public void m_20340_(boolean visible) { this.customNameVisible = visible; }

    // ---- position ----
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double getX() { return m_20185_(); }
    public double getY() { return m_20186_(); }
    public double getZ() { return m_20189_(); }
    public double m_20227_(double scale) { return y + m_20206_() * scale; }
    public double m_20208_(double scale) { return x + m_20205_() * (2.0 * f_19796_.m_188500_() - 1.0) * scale; }
    public double m_20187_() { return m_20227_(f_19796_.m_188500_()); }
    public double m_20246_(double scale) { return z + m_20205_() * scale; }
    public double m_20262_(double scale) { return z + m_20205_() * (2.0 * f_19796_.m_188500_() - 1.0) * scale; }
    public double m_20188_() { return y + m_20192_(); }
    public float m_20192_() { return m_6431_(pose, dimensions); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 position() { return m_20182_(); }
    public BlockPos m_20183_() { return new BlockPos(m_146903_(), m_146904_(), m_146907_()); }
    public BlockPos blockPosition() { return m_20183_(); }
    public BlockPos m_20097_() { return new BlockPos(m_146903_(), (int) Math.floor(y - 0.2), m_146907_()); }
    /** The friction of the block under it while on the ground (the game's travel and item tick slow sideways by it), 1 in the air. */
    protected double groundFriction() { return m_20096_() ? m_9236_().m_8055_(m_20097_()).m_60734_().properties().friction : 1.0; }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146904_() { return (int) Math.floor(y); }
    public int m_146907_() { return (int) Math.floor(z); }
    public int getBlockX() { return m_146903_(); }
    public int getBlockZ() { return m_146907_(); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public Vec3 m_20299_(float partial) {
        return new Vec3(f_19854_ + (x - f_19854_) * partial, f_19855_ + (y - f_19855_) * partial + m_20192_(), f_19856_ + (z - f_19856_) * partial);
    }

    public void m_20343_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_6034_(double x, double y, double z) { m_20343_(x, y, z); m_20011_(m_142242_()); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { m_7678_(x, y, z, yRot, xRot); }
    /**
     * Unlike the game, the new angles are not wrapped into -180..180, and the previous-tick
     * rotations are not set to them. For example, a target at dx = -1, dz = -1 gives a yaw of -135
     * - 90 = -225 here, where the game gives 135.
     */
    public void m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor.m_90377_(this);
        double dx = target.f_82479_ - from.f_82479_, dy = target.f_82480_ - from.f_82480_, dz = target.f_82481_ - from.f_82481_;
        m_146926_((float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0 / Math.PI));
        m_146922_((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
        m_5616_(m_146908_());
    }
    public void m_6027_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    protected void m_20090_() { m_6034_(x, y, z); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = yo = y; f_19856_ = f_19792_ = z;
        m_146922_(yRot); m_146926_(xRot); f_19859_ = yRot; f_19860_ = xRot;
    }
    public void m_20035_(BlockPos pos, float yRot, float xRot) { m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, xRot); }
    public void m_20219_(Vec3 pos) { m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot); }
    /**
     * The game's teleportTo acts only on a server level and then moves the passengers along. Here
     * it moves this entity on either side and leaves passengers until they are next seated.
     */
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void teleportTo(double x, double y, double z) { m_6021_(x, y, z); }
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) { m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot); }
    /**
     * Always free here. The game checks the box, shifted by the offset, against block collisions
     * and any liquid.
     */
    public boolean m_20229_(double dx, double dy, double dz) { return true; }

    // ---- size and pose ----
    public AABB m_20191_() { return bb; }
    public AABB getBoundingBox() { return m_20191_(); }
    public void m_20011_(AABB bb) { this.bb = bb; }
    protected AABB m_142242_() { return dimensions.m_20393_(m_20182_()); }
    public EntityDimensions m_6972_(Pose pose) { return type == null ? NO_SIZE : type.m_20680_(); }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public Pose m_20089_() { return pose; }
    public void m_6210_() { dimensions = m_6972_(pose); m_20090_(); }
    public void m_20124_(Pose pose) { this.pose = pose; this.dimensions = m_6972_(pose); m_20090_(); }
    public void setPose(Pose pose) { m_20124_(pose); }
    public float m_6143_() { return 0.0F; }

    // ---- rotation and motion ----
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public float getYRot() { return m_146908_(); }
    public float getXRot() { return m_146909_(); }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public float m_6080_() { return 0.0F; }
    public void m_5616_(float rot) {}
    public void m_5618_(float rot) {}
    public void setYHeadRot(float rot) { m_5616_(rot); }
    public void setYBodyRot(float rot) { m_5618_(rot); }
    public Vec3 m_20154_() { return m_20252_(1.0F); }
    public Vec3 getLookAngle() { return m_20154_(); }
    /**
     * The partial tick is ignored here. The game blends the previous and current rotations by it,
     * so between ticks this gives the end-of-tick look.
     */
    public Vec3 m_20252_(float partial) { return Vec3.m_82498_(m_146909_(), m_146908_()); }
    public Direction m_6350_() { return Direction.m_122364_(m_146908_()); }
    public Direction getDirection() { return m_6350_(); }
    /** The level's clip from the eyes along the look for that distance, against block outlines and, when asked, any fluid. */
    public net.minecraft.world.phys.HitResult m_19907_(double range, float partial, boolean fluids) {
        Vec3 eye = m_20299_(partial);
        Vec3 end = eye.m_82549_(m_20252_(partial).m_82490_(range));
        return m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(eye, end, net.minecraft.world.level.ClipContext.Block.OUTLINE, fluids ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }
    public Vec3 m_20184_() { return new Vec3(motionX, motionY, motionZ); }
    public Vec3 getDeltaMovement() { return m_20184_(); }
    public void m_20334_(double x, double y, double z) { motionX = x; motionY = y; motionZ = z; }
    public void setDeltaMovement(double x, double y, double z) { m_20334_(x, y, z); }
    public void m_20256_(Vec3 v) { m_20334_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public void m_5997_(double x, double y, double z) { m_20334_(motionX + x, motionY + y, motionZ + z); f_19812_ = hasImpulse = true; }
    public void push(double x, double y, double z) { m_5997_(x, y, z); }
    public void m_19920_(float speed, Vec3 input) {
        double len = input.m_82556_();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.m_82541_() : input).m_82490_(speed);
        double s = Math.sin(yRot * Math.PI / 180.0), c = Math.cos(yRot * Math.PI / 180.0);
        m_5997_(v.f_82479_ * c - v.f_82481_ * s, v.f_82480_, v.f_82481_ * c + v.f_82479_ * s);
    }
    /** Plain move: adds the motion to the position; the only collision is landing: a move down stops on the first block collision top under the entity's box on its way (on ground), the fall is checked and that block is stepped on unless the entity steps carefully (sneaks); any other move leaves it off the ground (a player's flag only follows its moves down). */
    public void m_6478_(MoverType type, Vec3 motion) {
        double dy = motion.f_82480_;
        if (level == null) { m_6034_(x + motion.f_82479_, y + dy, z + motion.f_82481_); return; }
        if (dy >= 0.0) {
            m_6034_(x + motion.f_82479_, y + dy, z + motion.f_82481_);
            if (!(this instanceof Player)) onGround = false;
            return;
        }
        BlockTop landing = blockTopUnder(x + motion.f_82479_, z + motion.f_82481_, y + dy, y + 1.0E-7, net.minecraft.world.phys.shapes.CollisionContext.m_82749_());
        boolean landed = landing != null;
        BlockPos below = landed ? landing.pos() : BlockPos.m_274561_(x + motion.f_82479_, y + dy, z + motion.f_82481_);
        BlockState state = landed ? landing.state() : level.m_8055_(below);
        if (landed) dy = landing.top() - y;
        m_6034_(x + motion.f_82479_, y + dy, z + motion.f_82481_);
        onGround = landed;
        if (landed) m_20334_(motionX, 0.0, motionZ);
        m_7840_(dy, landed, state, below);
        if (landed && !m_6144_()) state.m_60734_().m_141947_(level, below, state, this);
    }
    /** A block's collision top under a box, the block's position and state. */
    protected record BlockTop(BlockPos pos, BlockState state, double top) {}
    /** The highest block collision top (in the context) from low to high under a box of this entity's width centred on x, z, of the block nearest the centre among equal tops; null when there is none. */
    @Nullable protected BlockTop blockTopUnder(double nx, double nz, double low, double high, net.minecraft.world.phys.shapes.CollisionContext context) {
        BlockTop found = null;
        double centre = 0.0, half = Math.max(m_20205_() / 2.0, 1.0E-6);
        for (int by = (int) Math.floor(low) - 1; by <= (int) Math.floor(high); by++)
            for (int bx = (int) Math.floor(nx - half); bx <= (int) Math.floor(nx + half - 1.0E-7); bx++)
                for (int bz = (int) Math.floor(nz - half); bz <= (int) Math.floor(nz + half - 1.0E-7); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    BlockState at = level.m_8055_(pos);
                    double off = Math.abs(bx + 0.5 - nx) + Math.abs(bz + 0.5 - nz);
                    for (AABB b : at.m_60742_(level, pos, context).m_83299_()) {
                        double t = by + b.maxY;
                        if (t > high || t < low || bx + b.minX >= nx + half || bx + b.maxX <= nx - half || bz + b.minZ >= nz + half || bz + b.maxZ <= nz - half) continue;
                        if (found != null && (t < found.top() || t == found.top() && off >= centre)) continue;
                        found = new BlockTop(pos, at, t); centre = off;
                    }
                }
        return found;
    }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public double m_20275_(double x, double y, double z) { double dx = this.x - x, dy = this.y - y, dz = this.z - z; return dx * dx + dy * dy + dz * dz; }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }
    public float distanceTo(Entity e) { return m_20270_(e); }
    public double distanceToSqr(Entity e) { return m_20280_(e); }

    // ---- flags ----
    public boolean m_20096_() { return onGround; }
    public boolean onGround() { return m_20096_(); }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean m_20067_() { return silent; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    /** Shared flags as the game keeps them in synced data: 1 shift, 3 sprint, 4 swim, 5 invisible, 6 glow, 7 fall flying. */
    protected boolean m_20291_(int flag) { return (f_19804_.m_135370_(f_19805_) & 1 << flag) != 0; }
    protected void m_20115_(int flag, boolean value) {
        byte b = f_19804_.m_135370_(f_19805_);
        f_19804_.m_135381_(f_19805_, (byte) (value ? b | 1 << flag : b & ~(1 << flag)));
    }
    public boolean m_20145_() { return m_20291_(5); }
    public boolean m_142038_() { return m_20291_(6); }
    public void m_6842_(boolean invisible) { m_20115_(5, invisible); }
    public boolean m_20142_() { return m_20291_(3); }
    public void m_6858_(boolean sprinting) { m_20115_(3, sprinting); }
    public boolean m_6144_() { return m_20291_(1); }
    public void m_20260_(boolean down) { m_20115_(1, down); }
    /**
     * The game answers this from the pose (crouching). Here it follows the shift flag, whatever
     * the pose.
     */
    public boolean m_6047_() { return m_6144_(); }
    public boolean m_5843_() { return m_20142_() && !m_20069_() && !m_5833_() && !m_6047_() && !m_20077_() && m_6084_(); }
    public boolean m_6069_() { return m_20291_(4); }
    public boolean m_5833_() { return false; }
    /** Whether this side moves the entity: a vehicle a player controls moves on that player's own client, anything else on the server. */
    public boolean m_6109_() { return m_6688_() instanceof Player player ? player.m_7578_() : !level.f_46443_; }
    public boolean m_6128_() { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_7313_(Entity attacker) { return false; }
    public boolean m_142391_() { return true; }
    public boolean m_142066_() { return m_6084_() && m_6087_(); }
    public boolean m_6097_() { return true; }
    /** Allies: no scoreboard teams are kept here, so none unless a subclass says so (a tame animal and its owner). */
    public boolean m_7307_(Entity other) { return false; }
    public boolean m_6063_() { return true; }
    public boolean m_6090_() { return false; }
    public boolean m_5830_() { return false; }
    protected float m_6431_(Pose pose, EntityDimensions size) { return size.f_20378_ * 0.85F; }
    @Nullable public ItemStack m_142340_() { return null; }
    @Nullable public ItemStack getPickedResult(net.minecraft.world.phys.HitResult target) { return m_142340_(); }
    public boolean isMultipartEntity() { return false; }
    @Nullable public PartEntity<?>[] getParts() { return null; }
    public boolean isAddedToWorld() { return addedToWorld; }
    public void onAddedToWorld() { addedToWorld = true; }
    public void onRemovedFromWorld() { addedToWorld = false; }
    private boolean addedToWorld;
    public boolean m_6783_(double distSqr) { double d = bb.m_82309_() * 64.0; return distSqr < d * d; }

    // ---- fluids (as the last base tick found them; no swimming, currents or drowning) and fire ----
    private final java.util.Map<FluidType, Double> fluidHeights = new java.util.HashMap<>();
    @Nullable private net.minecraft.world.level.material.FluidState fluidOnEyes;
    public boolean m_20069_() { return isInFluidType(net.minecraftforge.common.ForgeMod.WATER_TYPE.get()); }
    public boolean m_20070_() { return m_20069_(); }
    public boolean m_20071_() { return m_20069_(); }
    public boolean m_20072_() { return m_20069_(); }
    public boolean m_20077_() { return isInFluidType(net.minecraftforge.common.ForgeMod.LAVA_TYPE.get()); }
    public boolean m_204029_(TagKey<Fluid> fluid) { return fluidOnEyes != null && fluidOnEyes.m_205070_(fluid); }
    public double m_20204_() { return m_20192_() < 0.4 ? 0.0 : 0.4; }
    public double getFluidTypeHeight(FluidType type) { return fluidHeights.getOrDefault(type, 0.0); }
    public boolean isInFluidType(FluidType type) { return getFluidTypeHeight(type) > 0.0; }
    /** The game's fluid-height update: for each fluid type in the blocks the box (shrunk by 0.001) is in, how far its surface reaches above the box's bottom; then the fluid at the eyes (0.11 below them) if its surface is above that. */
    protected void updateFluids() {
        fluidHeights.clear();
        fluidOnEyes = null;
        if (level == null) return;
        AABB box = m_20191_().m_82406_(0.001);
        for (int bx = (int) Math.floor(box.f_82288_); bx < Math.ceil(box.f_82291_); bx++)
            for (int by = (int) Math.floor(box.f_82289_); by < Math.ceil(box.f_82292_); by++)
                for (int bz = (int) Math.floor(box.f_82290_); bz < Math.ceil(box.f_82293_); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    net.minecraft.world.level.material.FluidState fluid = level.m_6425_(pos);
                    double top = by + fluid.m_76155_(level, pos);
                    if (!fluid.m_76178_() && fluid.getFluidType() != null && top >= box.f_82289_) fluidHeights.merge(fluid.getFluidType(), top - box.f_82289_, Math::max);
                }
        // The game skips this eye check while the entity rides a boat that is not under water and
        // whose box spans the eye height. No such case is made here.
        double eyeY = m_20188_() - 0.11111111F;
        BlockPos eye = BlockPos.m_274561_(x, eyeY, z);
        net.minecraft.world.level.material.FluidState fluid = level.m_6425_(eye);
        if (!fluid.m_76178_() && eye.m_123342_() + fluid.m_76155_(level, eye) > eyeY) fluidOnEyes = fluid;
    }
    public double getFluidMotionScale(FluidType type) { return type.motionScale(this); }
    public boolean m_5825_() { return type != null && type.m_20672_(); }
    /**
     * For a living entity, the game first shortens the time by its fire protection enchantments
     * before comparing. No armour is consulted here.
     */
    public void m_20254_(int seconds) { if (!m_5825_() && remainingFireTicks < seconds * 20) remainingFireTicks = seconds * 20; }
    public int m_20094_() { return remainingFireTicks; }
    public void m_7311_(int ticks) { remainingFireTicks = ticks; }
    public void m_20095_() { remainingFireTicks = 0; }
    public boolean m_6060_() { return !m_5825_() && remainingFireTicks > 0; }
    public int m_146888_() { return ticksFrozen; }
    public void m_146917_(int ticks) { ticksFrozen = ticks; }
    public int m_146891_() { return 140; }
    public boolean m_142079_() { return true; }
    public void m_146915_(boolean inPowderSnow) { f_146808_ = inPowderSnow; }
    public int m_6062_() { return 300; }
    public int m_20146_() { return airSupply; }
    public void m_20301_(int air) { airSupply = air; }

    // ---- life ----
    public boolean m_6084_() { return !m_213877_(); }
    public boolean isAlive() { return m_6084_(); }
    public boolean m_213877_() { return removalReason != null; }
    public boolean isRemoved() { return m_213877_(); }
    @Nullable public RemovalReason m_146911_() { return removalReason; }
    /**
     * The game does the reverse. It leaves its vehicle only when the kept reason destroys the
     * entity, and its passengers always dismount. Here passengers stay on for a reason that does
     * not destroy, and the test reads this call's reason even when an earlier one is kept.
     */
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (reason.m_146965_()) m_20153_();
        if (reason.m_146965_()) invalidateCaps();
        if (vehicle != null) m_8127_();
    }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void discard() { m_146870_(); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    /**
     * The game also lets through sources that bypass invulnerability and creative players. It also
     * makes fire damage miss a fire-immune entity and fall damage miss types immune to it. Only
     * removal and the flag count here.
     */
    public boolean m_6673_(DamageSource source) { return m_213877_() || invulnerable; }
    /**
     * The game passes the fall on to each passenger before returning false. Passengers take
     * nothing here.
     */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    protected void m_7840_(double dy, boolean onGround, BlockState state, BlockPos pos) {
        // On landing, the game also sends a hit-ground game event after the block's fall callback;
        // none is sent here.
        if (onGround) { if (f_19789_ > 0.0F) state.m_60734_().m_142072_(level, state, pos, this, f_19789_); f_19789_ = 0.0F; }
        else if (dy < 0.0) f_19789_ -= (float) dy;
        fallDistance = f_19789_;
    }
    public void m_183634_() { f_19789_ = fallDistance = 0.0F; }
    public void resetFallDistance() { m_183634_(); }
    /**
     * The game resets the fall distance here and keeps the multiplier to slow the next move (webs,
     * berry bushes, powder snow). This does nothing.
     */
    public void m_7601_(BlockState state, Vec3 mult) {}
    protected void m_7355_(BlockPos pos, BlockState state) {}
    protected void m_276961_(BlockState primary, BlockState secondary, BlockPos primaryPos, BlockPos secondaryPos) {}
    private void playAmethystStepSound() {}
    protected MovementEmission m_142319_() { return MovementEmission.ALL; }
    public void m_6123_(Player player) {}
    protected void m_7324_(Entity other) {}
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public void m_7822_(byte id) {}
    /** A game event at this entity's position, told to its level. */
    public void m_146852_(net.minecraft.world.level.gameevent.GameEvent event, @Nullable Entity source) { if (level != null) level.m_214150_(source, event, m_20182_()); }
    /** Network position sync: nothing to sync in one process. */
    public void m_217006_(double x, double y, double z) {}
    public void m_274367_(float step) { maxUpStep = step; }
    private float maxUpStep = 0.6F;
    /** Thorns and the like: the enchantments' post-hurt and post-attack effects of both sides. */
    public void m_19970_(LivingEntity attacker, Entity target) {
        if (target instanceof LivingEntity living) net.minecraft.world.item.enchantment.EnchantmentHelper.m_44823_(living, attacker);
        net.minecraft.world.item.enchantment.EnchantmentHelper.m_44896_(attacker, target);
    }
    public void m_6452_(ServerPlayer player) {}
    public void m_6457_(ServerPlayer player) {}
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }
    public void m_5496_(SoundEvent sound, float volume, float pitch) {}
    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    public void m_8119_() { m_6075_(); }
    /**
     * Much of the game's base tick is absent here: no burn damage, lava, portal travel or sprint
     * particles. There is also no removal below the world, which the game applies 64 blocks under
     * the level's lowest y.
     */
    public void m_6075_() {
        f_19854_ = x; f_19855_ = yo = y; f_19856_ = z; f_19859_ = yRot; f_19860_ = xRot;
        if (portalCooldown > 0) portalCooldown--;
        // A fire-immune entity's fire does not count down here, where the game burns it down by 4
        // each tick. Others burn without damage, where the game hurts them every 20 ticks while
        // out of lava.
        if (remainingFireTicks > 0 && !m_5825_()) remainingFireTicks--;
        f_19797_++;
        updateFluids();
        // The game tells blocks from the end of each move, not from the base tick.
        checkInsideBlocks();
    }

    /** Tells each block the entity's box overlaps that the entity is inside it (portals, bushes, webs...). */
    private void checkInsideBlocks() {
        Level at = level;
        if (at == null || m_213877_()) return;
        AABB box = m_20191_();
        BlockPos from = BlockPos.m_274561_(box.f_82288_ + 1.0E-7, box.f_82289_ + 1.0E-7, box.f_82290_ + 1.0E-7);
        BlockPos to = BlockPos.m_274561_(box.f_82291_ - 1.0E-7, box.f_82292_ - 1.0E-7, box.f_82293_ - 1.0E-7);
        for (int bx = from.m_123341_(); bx <= to.m_123341_(); bx++)
            for (int by = from.m_123342_(); by <= to.m_123342_(); by++)
                for (int bz = from.m_123343_(); bz <= to.m_123343_(); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    at.m_8055_(pos).m_60682_(at, pos, this);
                    if (m_213877_() || level != at) return;
                }
    }

    // ---- items dropped ----
    @Nullable public ItemEntity m_19998_(ItemLike item) { return m_5552_(new ItemStack(item), 0.0F); }
    @Nullable public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0.0F); }
    @Nullable public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        item.m_32060_();
        if (captureDrops != null) captureDrops.add(item); else level.m_7967_(item);
        return item;
    }
    /** Forge's drop capture: while set, dropped items are collected here instead of joining the level. */
    @Nullable private java.util.Collection<ItemEntity> captureDrops;
    @Nullable public java.util.Collection<ItemEntity> captureDrops() { return captureDrops; }
    @Nullable public java.util.Collection<ItemEntity> captureDrops(@Nullable java.util.Collection<ItemEntity> value) { java.util.Collection<ItemEntity> old = captureDrops; captureDrops = value; return old; }

    // ---- tags and data ----
    public Set<String> m_19880_() { return tags; }
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- passengers ----
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    @Nullable public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }
    @Nullable public LivingEntity m_6688_() { return null; }
    @Nullable public Entity m_20202_() { return vehicle; }
    public Entity m_20201_() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    public boolean m_20159_() { return vehicle != null; }
    public boolean isPassenger() { return m_20159_(); }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public boolean m_20365_(Entity e) { return passengers.contains(e); }
    public boolean m_20363_(Entity e) { return m_20201_() == e.m_20201_(); }
    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }
    /**
     * This stub lacks three of the game's checks: that the target is not itself riding this
     * entity, directly or further up; the rider's own canRide test; and the reset to the standing
     * pose. A player also joins at the end of the list here, where the game's server puts one
     * first unless a player is already first.
     */
    public boolean m_20329_(Entity target) {
        if (target == vehicle || !target.m_7310_(this)) return false;
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityMountEvent(this, target, level, true))) return false;
        if (vehicle != null) m_8127_();
        vehicle = target;
        target.passengers.add(this);
        target.m_19956_(this, Entity::m_6034_);
        return true;
    }
    public void m_8127_() {
        if (vehicle == null || MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityMountEvent(this, vehicle, level, false))) return;
        Entity v = vehicle; vehicle = null; v.m_20351_(this);
    }
    public void stopRiding() { m_8127_(); }
    /**
     * The game also gives the passenger a 60-tick boarding cooldown, during which it may not mount
     * again.
     */
    protected void m_20351_(Entity passenger) { passengers.remove(passenger); }
    public void m_20153_() { for (Entity p : List.copyOf(passengers)) p.m_8127_(); }
    public double m_6048_() { return m_20206_() * 0.75; }
    public double m_6049_() { return 0.0; }
    /** Seats a passenger on this vehicle, as each tick does. */
    public void positionRider(Entity passenger) { if (m_20365_(passenger)) m_19956_(passenger, Entity::m_6034_); }
    /** A passenger's tick, run after its vehicle's: it ticks, then sits on its vehicle. */
    public void rideTick() { m_8119_(); if (vehicle != null) vehicle.positionRider(this); }
    protected void m_19956_(Entity passenger, MoveFunction move) { move.m_20372_(passenger, x, y + m_6048_() + passenger.m_6049_(), z); }

    // ---- portals and dimensions ----
    public boolean m_6072_() { return true; }
    public void m_20221_(BlockPos pos) {}
    public boolean m_20092_() { return portalCooldown > 0; }
    public void m_20091_() { portalCooldown = 300; }
    public void setPortalCooldown() { m_20091_(); }
    /**
     * Forge's changeDimension for a non-player: fires EntityTravelToDimensionEvent, asks the teleporter for the arrival
     * (by default the same spot), and has it place a copy made from this entity's NBT in the destination; this one is removed.
     */
    @Nullable public Entity changeDimension(ServerLevel dest, ITeleporter teleporter) {
        // The game's changeDimension first makes passengers dismount and this entity leave its
        // vehicle. Here neither happens before the copy is made, and the removal below only
        // unseats this entity from its vehicle.
        if (!(level instanceof ServerLevel from) || m_213877_()) return null;
        if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, dest.m_46472_()))) return null;
        PortalInfo info = teleporter.getPortalInfo(this, dest, d -> new PortalInfo(m_20182_(), m_20184_(), yRot, xRot));
        if (info == null) return null;
        Entity moved = teleporter.placeEntity(this, from, dest, yRot, spawnPortal -> {
            Entity copy = type == null ? null : type.m_20615_(dest);
            if (copy == null) return null;
            copy.m_20258_(m_20240_(new CompoundTag()));
            copy.m_7678_(info.f_77676_.f_82479_, info.f_77676_.f_82480_, info.f_77676_.f_82481_, info.f_77678_, info.f_77679_);
            copy.m_20256_(info.f_77677_);
            dest.m_7967_(copy);
            return copy;
        });
        m_142687_(RemovalReason.CHANGED_DIMENSION);
        return moved;
    }

    // ---- NBT ----
    public boolean m_20223_(CompoundTag tag) {
        if (m_213877_() || type == null) return false;
        tag.m_128359_("id", type.toString());
        m_20240_(tag);
        return true;
    }
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(motionX, motionY, motionZ));
        ListTag rot = new ListTag();
        rot.add(FloatTag.m_128566_(yRot));
        rot.add(FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128376_("Fire", (short) remainingFireTicks);
        tag.m_128376_("Air", (short) airSupply);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128405_("PortalCooldown", portalCooldown);
        tag.m_128362_("UUID", uuid);
        if (customName != null) tag.m_128359_("CustomName", Component.Serializer.m_130703_(customName));
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (silent) tag.m_128379_("Silent", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (ticksFrozen > 0) tag.m_128405_("TicksFrozen", ticksFrozen);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag caps = serializeCaps();
        if (caps != null) tag.m_128365_("ForgeCaps", caps);
        m_7380_(tag);
        if (!passengers.isEmpty()) {
            ListTag list = new ListTag();
            for (Entity p : passengers) {
                CompoundTag pt = new CompoundTag();
                if (p.m_20223_(pt)) list.add(pt);
            }
            tag.m_128365_("Passengers", list);
        }
        return tag;
    }
    public CompoundTag saveWithoutId(CompoundTag tag) { return m_20240_(tag); }
    public void m_20258_(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        ListTag motion = tag.m_128437_("Motion", 6);
        ListTag rot = tag.m_128437_("Rotation", 5);
        // The game zeroes each motion component larger than 10 in size. It also clamps the
        // position to ±3.0000512E7 sideways and ±2.0E7 vertically. Here both load as stored.
        if (motion.size() == 3) m_20334_(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        if (pos.size() == 3) { m_6034_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2)); f_19854_ = x; f_19855_ = y; f_19856_ = z; }
        if (rot.size() == 2) { m_146922_(rot.m_128775_(0)); m_146926_(rot.m_128775_(1)); f_19859_ = yRot; f_19860_ = xRot; }
        f_19789_ = fallDistance = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128448_("Fire");
        if (tag.m_128441_("Air")) airSupply = tag.m_128448_("Air");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        portalCooldown = tag.m_128451_("PortalCooldown");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        customName = tag.m_128425_("CustomName", 8) ? Component.Serializer.m_130701_(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        silent = tag.m_128471_("Silent");
        noGravity = tag.m_128471_("NoGravity");
        ticksFrozen = tag.m_128451_("TicksFrozen");
        if (tag.m_128425_("Tags", 9)) {
            tags.clear();
            ListTag list = tag.m_128437_("Tags", 8);
            for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        }
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData").m_6426_();
        if (tag.m_128425_("ForgeCaps", 10)) deserializeCaps(tag.m_128469_("ForgeCaps"));
        m_7378_(tag);
    }
    public void load(CompoundTag tag) { m_20258_(tag); }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.m_128500_(v));
        return list;
    }
}
