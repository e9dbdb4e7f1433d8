/*
 * Implements a tamable flying dragon whose synced kind string picks its breath effect, whose
 * friendship score decides whether it grows up or turns hostile, and whose sit command cycles
 * through follow, lay and idle-roam modes. Server-side friendship comes from the tick counter,
 * feeding in the interaction handler and the static kill listener, and every gain goes through
 * addFriendship, which calls growUp once GROW_AT is reached. Damage from the owner while young
 * lowers friendship and, at -100, runs turnEvil, which clears the owner and aims the dragon at the
 * former owner. The per-tick server step runs kind-specific idle powers, regeneration, the leash
 * and automatic breath. Riders steer in the travel override and fire through riderBreath. Kind,
 * grown, mode, evil, friendship, former owner and idle anchor are all written to and read back
 * from NBT.
 */
package com.allenia.goldswands.dragons;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.entity.GolemUtil;

import java.util.EnumSet;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * The player's tamable flying dragon pet. It grows up once its friendship reaches
 * GROW_AT, can then be ridden, and breathes its kind's element at targets.
 *
 * Friendship: +1 per TIME_POINT_TICKS of existence, +1 per piece of meat fed,
 * +3 per mob killed by the dragon near its owner or by the owner near the dragon,
 * and it drops when the owner hurts the young dragon. At -100 friendship the dragon
 * turns EVIL: it loses its owner, grows up on the spot and hunts its former owner.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class TameDragon extends TamableAnimal {
    /**
     * Friendship score at which addFriendship calls growUp; only young dragons gain friendship, so
     * growing happens at most once.
     */
    public static final int GROW_AT = 100;

    /**
     * The server tick step awards 1 point whenever the tick count is a multiple of this, so 100
     * points from time alone takes 240000 ticks.
     */
    private static final int TIME_POINT_TICKS = 2400; // 2 min of existence  => +1 friendship
    private static final int KILL_POINTS = 3;
    /**
     * Ticks between automatic breaths, set into breathCooldown on each shot and counted down once
     * per server tick.
     */
    private static final int BREATH_INTERVAL = 60;
    private static final double BREATH_RANGE = 24.0;
    private static final double RIDER_BREATH_RANGE = 32.0;
    /**
     * Distance from the owner beyond which the tick step drops the current target; it is compared
     * squared against 1024.
     */
    private static final double LEASH = 32.0;

    /**
     * Free-form kind string synced to clients; the is-kind checks compare it with fixed words, and
     * any word they don't list falls through to the default particle.
     */
    private static final EntityDataAccessor<String> KIND =
            SynchedEntityData.m_135353_(TameDragon.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> GROWN =
            SynchedEntityData.m_135353_(TameDragon.class, EntityDataSerializers.f_135035_);

    // sit command: follow (0), lay flat, or idle-roam around a remembered spot
    public static final int MODE_FOLLOW = 0;
    public static final int MODE_LAY = 1;
    public static final int MODE_IDLE = 2;
    private static final EntityDataAccessor<Boolean> EVIL =
            SynchedEntityData.m_135353_(TameDragon.class, EntityDataSerializers.f_135035_);

    /** UUID of the owner who turned the dragon evil; the dragon hunts this player. */
    @Nullable
    private UUID formerOwner;

    private static final EntityDataAccessor<Integer> MODE =
            SynchedEntityData.m_135353_(TameDragon.class, EntityDataSerializers.f_135028_);

    /**
     * World point the idle-roam goal wanders around; setMode sets it only for MODE_IDLE and clears
     * it otherwise.
     */
    @Nullable
    private Vec3 idleAnchor;
    private static final double IDLE_ROAM = 12.0;

    /**
     * Server-side score that is never synced; it can go negative through owner damage, and it is
     * saved as an int under "Friendship".
     */
    private int friendship = 0;
    private int breathCooldown = 0;
    /**
     * Remaining ticks of the lightning rider channel; riderBreath sets it to 60 and the tick step
     * counts it down.
     */
    private int lightningBreathTicks = 0;

    /**
     * A flying move control and no gravity let the dragon hover and steer in three dimensions
     * until setMode lays it down.
     */
    public TameDragon(EntityType<? extends TameDragon> type, Level level) {
        super(type, level);
        this.f_21342_ = new FlyingMoveControl(this, 20, true);
        this.m_20242_(true);
    }

    /**
     * Base values for the new entity; the 200 and 3.0 are the two attributes that growUp and
     * turnEvil later raise to 600 and 6.0.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.m_21552_()
                .m_22268_(Attributes.f_22276_, 200.0)
                .m_22268_(Attributes.f_22280_, 0.6)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    /**
     * Registers the synced defaults: kind "ender", young, following and not evil, so a dragon that
     * never loads NBT still has valid values.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(KIND, "ender");
        this.f_19804_.m_135372_(GROWN, false);
        this.f_19804_.m_135372_(MODE, MODE_FOLLOW);
        this.f_19804_.m_135372_(EVIL, false);
    }

    public int mode() { return this.f_19804_.m_135370_(MODE); }

    public boolean isEvil() { return this.f_19804_.m_135370_(EVIL); }

    @Nullable
    public UUID formerOwner() { return formerOwner; }

    // ---- friendship ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The owner-hit test is worked out before the damage is applied. It needs a server-side,
        // young, non-evil dragon, positive damage, and a player source who owns it. Friendship
        // only drops when the hit was accepted and the dragon survived. The loss is max(1,
        // round(amount / 2)), so 7 damage costs 4 points and 0.5 damage still costs 1.
        boolean ownerHit = !this.m_9236_().m_5776_() && !this.isGrown() && !this.isEvil()
                && amount > 0 && source.m_7639_() instanceof Player player
                && this.m_21830_(player);
        boolean result = super.m_6469_(source, amount);
        if (result && ownerHit && this.m_6084_()) {
            this.friendship -= Math.max(1, Math.round(amount / 2f));
            if (this.friendship <= -100) {
                turnEvil((Player) source.m_7639_());
            }
        }
        return result;
    }

    /**
     * Friendship hit -100: the dragon turns on the owner who hurt it. It drops its owner,
     * grows up on the spot and hunts the abuser.
     */
    private void turnEvil(Player abuser) {
        // The abuser's UUID is stored before the owner is cleared, because the evil target goal
        // later matches players against formerOwner and not against the owner.
        this.formerOwner = abuser.m_20148_();
        ModAdvancements.award(abuser, "bad_parent", "done");
        this.m_21839_(false);
        this.f_19804_.m_135381_(MODE, MODE_FOLLOW);
        this.m_20242_(true);
        this.m_7105_(false);
        this.m_21816_(null);
        this.f_19804_.m_135381_(EVIL, true);

        // fully grown on the spot, maximum fury
        this.f_19804_.m_135381_(GROWN, true);
        // The attribute bases are raised before healing, so setting health to the maximum fills
        // the new 600, not the old 200.
        this.m_21051_(Attributes.f_22276_).m_22100_(600.0);
        this.m_21051_(Attributes.f_22281_).m_22100_(6.0);
        this.m_21153_(this.m_21233_());
        this.m_6210_();
        this.m_6710_(abuser);
        this.m_5496_(SoundEvents.f_11894_, 3f, 0.5f);
        this.m_5496_(SoundEvents.f_12563_, 1f, 1.4f);
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123755_,
                    this.m_20185_(), this.m_20186_() + 1, this.m_20189_(), 80, 1, 1, 1, 0.02);
            level.m_8767_(ParticleTypes.f_123792_,
                    this.m_20185_(), this.m_20186_() + 1.5, this.m_20189_(), 12, 1, 0.5, 1, 0);
        }
        abuser.m_213846_(Component.m_237113_(
                "Your dragon has grown up hating you. It will hunt you down.")
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
    }

    /**
     * True only in MODE_LAY; the tick step then pins horizontal motion to zero while no one rides.
     */
    public boolean isLaying() { return mode() == MODE_LAY; }

    /** sit command: follow -> lay flat -> idle-roam. */
    private void setMode(int mode) {
        // Each mode keeps three things in step. The synced value, the sitting flag (set only for
        // lay), and gravity (on only for lay, so a laying dragon drops to the ground). The anchor
        // is the current position only for idle. Navigation and the target are cleared so the new
        // mode starts clean.
        this.f_19804_.m_135381_(MODE, mode);
        this.m_21839_(mode == MODE_LAY);
        this.m_20242_(mode != MODE_LAY);
        this.idleAnchor = mode == MODE_IDLE ? this.m_20182_() : null;
        this.m_21573_().m_26573_();
        this.m_6710_(null);
    }

    public String kind() { return this.f_19804_.m_135370_(KIND); }

    public void setKind(String kind) { this.f_19804_.m_135381_(KIND, kind); }

    public boolean isGrown() { return this.f_19804_.m_135370_(GROWN); }

    /** The dragon counts as a baby until it has grown up. */
    @Override
    public boolean m_6162_() { return !isGrown(); }

    /**
     * Builds the flying path navigation used by the follow and roam goals; the three flags set how
     * the path handles doors and floating.
     */
    @Override
    protected PathNavigation m_6037_(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.m_26440_(false);
        nav.m_7008_(true);
        nav.m_26443_(true);
        return nav;
    }

    /**
     * Lower numbers win. The evil target goal at 0 ignores every player except the stored former
     * owner. Monster targeting at 4 skips summoned golems, so the dragon leaves its owner's allies
     * alone.
     */
    @Override
    protected void m_8099_() {
        this.f_21346_.m_25352_(0, new NearestAttackableTargetGoal<>(this, Player.class, 1,
                false, false, player -> this.isEvil() && this.formerOwner != null
                        && player.m_20148_().equals(this.formerOwner)));
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new SitWhenOrderedToGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2, true));
        this.f_21345_.m_25352_(3, new FollowOwnerGoal());
        this.f_21345_.m_25352_(4, new IdleRoamGoal());
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21346_.m_25352_(1, new OwnerHurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new OwnerHurtTargetGoal(this));
        this.f_21346_.m_25352_(3, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, Monster.class, 10,
                true, false, monster -> !GolemUtil.isSummonedGolem(monster)));
    }

    /**
     * Returns early on the client and once grown, so grown or evil dragons never collect points.
     * Crossing GROW_AT triggers growUp at once, even from a large jump such as a kill worth
     * KILL_POINTS.
     */
    public void addFriendship(int points) {
        if (this.m_9236_().m_5776_() || isGrown()) return;
        this.friendship += points;
        if (this.friendship >= GROW_AT) {
            growUp();
        }
    }

    /** Reaching the grow-up friendship matures the dragon into its adult form. */
    private void growUp() {
        // Growing sets the same stats as turnEvil but leaves the owner and mode alone, and
        // announces the change only when the owner is a Player.
        this.f_19804_.m_135381_(GROWN, true);
        this.m_21051_(Attributes.f_22276_).m_22100_(600.0);
        this.m_21051_(Attributes.f_22281_).m_22100_(6.0);
        this.m_21153_(this.m_21233_());
        this.m_6210_();
        this.m_5496_(SoundEvents.f_11894_, 2f, 1.2f);
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123799_,
                    this.m_20185_(), this.m_20186_() + 1, this.m_20189_(), 80, 1, 1, 1, 0.02);
        }
        if (this.m_269323_() instanceof Player owner) {
            owner.m_213846_(Component.m_237110_("goldswands.tame_dragon.grown",
                    this.m_5446_()).m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // A grown dragon uses the base size scaled by 3.0 in width and 2.5 in height; refreshing
        // dimensions after GROWN changes picks up the new size.
        return isGrown() ? super.m_6972_(pose).m_20390_(3.0f, 2.5f)
                : super.m_6972_(pose);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Clients see the size change because they get GROWN through synced data and refresh
        // dimensions here.
        if (GROWN.equals(key)) {
            this.m_6210_();
        }
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // Non-owners fall through with PASS, which also covers evil dragons, since they have no
        // owner.
        if (!m_21830_(player)) {
            // only the owner can feed, ride or command the dragon
            return InteractionResult.PASS;
        }
        // meat: +friendship and healing
        FoodProperties food = held.getFoodProperties(this);
        // Meat takes priority over riding and mode cycling. The stack is used up only outside
        // creative, the dragon heals 4, and friendship rises by 1, which may make a young dragon
        // grow up.
        if (food != null && food.m_38746_()) {
            if (!this.m_9236_().m_5776_()) {
                if (!player.m_150110_().f_35937_) held.m_41774_(1);
                this.m_5634_(4);
                addFriendship(1);
                if (this.m_9236_() instanceof ServerLevel level) {
                    level.m_8767_(ParticleTypes.f_123750_,
                            this.m_20185_(), this.m_20186_() + this.m_20206_(), this.m_20189_(), 3,
                            0.4, 0.3, 0.4, 0);
                }
                this.m_5496_(SoundEvents.f_11912_, 1f, 0.7f);
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }
        // Sneaking, or a young dragon, skips mounting and goes on to mode cycling. A grown dragon
        // is first put back into follow mode so mounting clears the sitting flag and restores
        // gravity-free flight.
        if (!player.m_6144_() && isGrown()) {
            // plain right-click mounts the grown dragon immediately
            if (!this.m_9236_().m_5776_()) {
                if (mode() != MODE_FOLLOW) setMode(MODE_FOLLOW);
                player.m_20329_(this);
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }
        if (!this.m_9236_().m_5776_()) {
            // The order cycles through three modes: follow (0) to lay (1) to idle (2) and back to
            // follow (0).
            int next = (mode() + 1) % 3;
            setMode(next);
            player.m_5661_(Component.m_237113_(next == MODE_LAY ? "Your dragon lies down"
                    : next == MODE_IDLE ? "Your dragon stays around here" : "Your dragon follows you")
                    .m_130940_(ChatFormatting.GOLD), true);
        }
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    // ---- riding ----

    @Override
    @Nullable
    public LivingEntity m_6688_() {
        // Only a grown dragon carrying a Player has a controlling rider, so the travel override
        // steers only adults.
        return isGrown() && m_146895_() instanceof Player player ? player : null;
    }

    @Override
    public double m_6048_() {
        // the rider's seat height depends on the dragon's kind
        if ("water".equals(kind())) return this.m_20206_() * 0.7;
        // Water dragons seat the rider at 70% of their height; every other kind uses half the
        // height plus a fixed 1.17.
        return this.m_20206_() * 0.5 + 1.17;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // lightning dragons fly much faster than the rest
        if (!this.m_9236_().m_5776_()) {
            AttributeInstance attr = this.m_21051_(Attributes.f_22280_);
            // Only the lightning kind gets a flying speed of 1.8; the base is written only when it
            // differs from the wanted value, so it isn't reset every tick.
            double want = isLightning() ? 1.8 : 0.6;
            if (attr != null && attr.m_22115_() != want) attr.m_22100_(want);
        }
    }

    @Override
    public void m_7023_(Vec3 input) {
        LivingEntity rider = m_6688_();
        if (rider instanceof Player player && this.m_6084_()) {
            this.m_146922_(player.m_146908_());
            this.f_19859_ = this.m_146908_();
            this.m_146926_(player.m_146909_() * 0.5f);
            this.f_20883_ = this.m_146908_();
            this.f_20885_ = this.m_146908_();
            // The rider's yaw is copied into the dragon's body and head each tick, and the pitch
            // is halved. Forward and halved strafe input come from the rider.
            float forward = player.f_20902_;
            float strafe = player.f_20900_ * 0.5f;
            Vec3 look = player.m_20154_();
            // The horizontal side vector is perpendicular to the rider's look. The full look
            // vector, including its vertical part, sets forward flight, so looking up climbs.
            Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_();
            // lightning dragons fly faster and turn sharper; water dragons are fast while swimming
            boolean lightning = isLightning();
            // Underwater water dragons use 2.7, lightning dragons 3.2, and all others 0.9.
            double speed = isWater() && this.m_20069_() ? 2.7 : (lightning ? 3.2 : 0.9);
            double turn = lightning ? 0.3 : 0.12;
            Vec3 target = look.m_82490_(forward).m_82549_(side.m_82490_(-strafe)).m_82490_(speed);
            // Velocity eases toward the target by the turn factor each tick. From rest with full
            // forward input, a lightning dragon reaches 3.2 times 0.3, which is 0.96, on the first
            // tick. Another dragon reaches 0.9 times 0.12, which is 0.108, and takes many ticks to
            // get near 0.9.
            Vec3 motion = this.m_20184_().m_82490_(1 - turn).m_82549_(target.m_82490_(turn));
            this.m_20256_(motion);
            this.m_6478_(MoverType.SELF, motion);
            // The walk animation is updated and fall distance is reset after each ridden move, and
            // the method returns so the normal travel logic doesn't move the dragon a second time.
            this.m_267651_(false);
            this.m_183634_();
            return;
        }
        super.m_7023_(input);
    }

    /** Rider right-click: the dragon spits its specialty from the rider's POV. */
    public void riderBreath(Player rider) {
        // Runs only on the server. Sculk and lightning return early with their own attacks, and
        // every other kind casts a ray from 2.5 blocks ahead of the rider's eyes along the gaze.
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        if (isSculk()) {
            ShadowDragonPowers.sonicBoom(level, this, rider, rider.m_146892_()
                            .m_82549_(rider.m_20154_().m_82490_(2.5)), rider.m_20154_(),
                    RIDER_BREATH_RANGE, 10f,
                    entity -> entity instanceof TameDragon dragon && dragon.m_21830_(rider));
            return;
        }
        if (isLightning()) {
            // channelled: the chain keeps firing for about 3 seconds
            lightningBreathTicks = 60;
            return;
        }
        // The ray first stops at any block collider, then looks for the nearest living entity
        // whose box, grown by 0.3, the shortened segment crosses. It skips the dragon, the rider
        // and the rider's other dragons.
        Vec3 eye = rider.m_146892_().m_82549_(rider.m_20154_().m_82490_(2.5));
        Vec3 look = rider.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(RIDER_BREATH_RANGE));
        BlockHitResult block = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, rider));
        if (block.m_6662_() != HitResult.Type.MISS) {
            end = block.m_82450_();
        }
        LivingEntity hit = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity entity : level.m_6443_(LivingEntity.class,
                new AABB(eye, end).m_82400_(1.0),
                entity -> entity != this && entity != rider && entity.m_6084_()
                        && !(entity instanceof TameDragon dragon && dragon.m_21830_(rider)))) {
            Optional<Vec3> clip = entity.m_20191_().m_82400_(0.3).m_82371_(eye, end);
            // Squared distances are compared, and the square root is taken once to pull the end
            // back to the chosen entity.
            if (clip.isPresent() && eye.m_82557_(clip.get()) < best) {
                best = eye.m_82557_(clip.get());
                hit = entity;
            }
        }
        if (hit != null) end = eye.m_82549_(look.m_82490_(Math.sqrt(best)));
        double length = eye.m_82554_(end);
        // The trail places a particle burst every 0.35 blocks, so a 10-block ray gets 29 points (0
        // to 9.8).
        for (double d = 0; d < length; d += 0.35) {
            Vec3 p = eye.m_82549_(look.m_82490_(d));
            level.m_8767_(breathParticle(), p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.03, 0.03, 0.03, 0);
        }
        level.m_8767_(breathParticle(), end.f_82479_, end.f_82480_, end.f_82481_, 16, 0.3, 0.3, 0.3, 0.05);
        if (isEarth()) EarthDragonPowers.growAround(level, BlockPos.m_274446_(end), 2);
        if (isWater()) {
            WaterDragonPowers.freezeLiquidsAlong(level, eye, end);
        }
        // Only a struck entity takes the 6 damage, credited to the dragon and the rider; the
        // terrain effects above happen wherever the ray ended, even on a miss.
        if (hit != null) {
            hit.m_6469_(this.m_269291_().m_269104_(this, rider), 6f);
            if (isWater()) WaterDragonPowers.freeze(hit);
            if (isFire()) hit.m_20254_(6);
            if (isSoul()) ShadowDragonPowers.wither(hit, this);
        }
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11896_, SoundSource.PLAYERS, 1.2f, 1f);
    }

    // ---- breath ----

    public boolean isEarth() { return "earth".equals(kind()); }
    public boolean isLightning() { return "lightning".equals(kind()); }

    /** Channelled rider chain: strikes the first thing along the rider's gaze, or bolts into empty air. */
    private void lightningRiderChain(ServerLevel level) {
        // Ends the channel at once if the rider has dismounted, so the leftover ticks do nothing.
        if (!(m_146895_() instanceof Player rider)) {
            lightningBreathTicks = 0;
            return;
        }
        Vec3 eye = rider.m_146892_().m_82549_(rider.m_20154_().m_82490_(2.5));
        LivingEntity hit = LightningDragonPowers.firstAlong(level, eye, rider.m_20154_(),
                RIDER_BREATH_RANGE,
                entity -> entity != this && entity != rider && entity.m_6084_()
                        && !(entity instanceof TameDragon dragon && dragon.m_21830_(rider)));
        // With nothing in range, a bolt is drawn to the full 32-block reach into empty air, and no
        // damage is dealt.
        if (hit == null) {
            LightningDragonPowers.bolt(level, eye, eye.m_82549_(rider.m_20154_().m_82490_(RIDER_BREATH_RANGE)));
            return;
        }
        LightningDragonPowers.chain(level, this, rider, eye, hit, 6f,
                entity -> entity instanceof TameDragon dragon && dragon.m_21830_(rider));
    }
    public boolean isSoul() { return "soul".equals(kind()); }
    public boolean isSculk() { return "sculk".equals(kind()); }
    public boolean isFire() { return "fire".equals(kind()); }
    public boolean isWater() { return "water".equals(kind()); }

    /**
     * Kinds are checked in order. Sculk never uses this, because both breath paths return before
     * the trail, so the last particle serves "ender" and unknown kinds.
     */
    private ParticleOptions breathParticle() {
        return isEarth() ? EarthDragonPowers.GREEN_BREATH
                : isWater() ? ParticleTypes.f_175821_
                : isLightning() ? LightningDragonPowers.SPARK
                : isFire() ? ParticleTypes.f_123744_ : isSoul() ? ParticleTypes.f_123746_
                : ParticleTypes.f_123799_;
    }

    /**
     * Server-side AI step. The kind-specific idle powers run only without a target and without a
     * rider. Regeneration adds 1 health every 40 ticks while there is no target.
     */
    @Override
    protected void m_8024_() {
        super.m_8024_();
        // a laying dragon stays put: no pathing and no horizontal drift
        if (isLaying() && !this.m_20160_()) {
            this.m_21573_().m_26573_();
            // The velocity is multiplied by (0, 1, 0), keeping only the vertical part so the
            // laying dragon can still fall.
            this.m_20256_(this.m_20184_().m_82542_(0, 1, 0));
        }
        if (this.isEarth() && this.m_9236_() instanceof ServerLevel level
                && this.m_5448_() == null && !this.m_20160_()) {
            EarthDragonPowers.idle(level, this);
        }
        // idle specials, slow regeneration out of combat
        if (this.m_9236_() instanceof ServerLevel level) {
            if (this.isFire() && this.m_5448_() == null && !this.m_20160_()) {
                FireDragonPowers.idle(level, this);
            }
            if ((this.isSoul() || this.isSculk()) && this.m_5448_() == null
                    && !this.m_20160_() && this.mode() == MODE_FOLLOW) {
                ShadowDragonPowers.seekShade(level, this);
            }
            if (this.isSculk() && this.m_5448_() == null && !this.m_20160_()) {
                ShadowDragonPowers.playWithSound(level, this);
            }
            if (this.m_5448_() == null && this.f_19797_ % 40 == 0
                    && this.m_21223_() < this.m_21233_()) {
                this.m_5634_(1);
            }
            DragonPlayFights.tick(level, this);
        }
        // lightning chain-lightning: ticks the channelled rider breath
        if (this.isLightning() && this.m_9236_() instanceof ServerLevel level) {
            // The post-decrement means the chain fires while the counter reads 60, 40 and 20. That
            // gives three strikes about a second apart before it reaches 0.
            if (lightningBreathTicks > 0 && lightningBreathTicks-- % 20 == 0) {
                lightningRiderChain(level);
            }
            if (this.m_5448_() == null && !this.m_20160_()) {
                LightningDragonPowers.idle(level, this);
            }
        }
        if (this.isWater() && this.m_9236_() instanceof ServerLevel level) {
            // breaks ice and snow around it and keeps its rider's air topped up
            WaterDragonPowers.breakIceAndSnow(level, this);
            if (m_146895_() instanceof LivingEntity rider) {
                rider.m_20301_(rider.m_6062_());
            }
            if (this.m_5448_() == null && !this.m_20160_()) {
                WaterDragonPowers.idle(level, this);
            }
        }
        if (breathCooldown > 0) breathCooldown--;
        if (this.f_19797_ % TIME_POINT_TICKS == 0) addFriendship(1);
        LivingEntity owner = m_269323_();
        // Squared distances are compared. Past 32 blocks from the owner the target is dropped, so
        // the dragon doesn't chase far away; evil dragons have no owner and so no leash.
        if (owner != null && this.m_5448_() != null && this.m_20280_(owner) > LEASH * LEASH) {
            this.m_6710_(null);
        }
        LivingEntity target = this.m_5448_();
        // automatic breath only while not ridden; riders fire through riderBreath
        if (!this.m_20160_() && breathCooldown <= 0 && target != null && target.m_6084_()
                && this.m_20270_(target) <= BREATH_RANGE && this.m_142582_(target)
                && this.m_9236_() instanceof ServerLevel level) {
            // The cooldown is set before any branch, so sculk and lightning shots, which return
            // early, wait the full 60 ticks too.
            breathCooldown = BREATH_INTERVAL;
            Vec3 eye = this.m_146892_();
            Vec3 targetEye = target.m_146892_();
            if (isSculk()) {
                // Sculk and lightning shots leave out the owner and any dragon of the same owner.
                // An evil dragon has no owner, so only the owner test drops out, and the attack is
                // credited to the dragon itself.
                ShadowDragonPowers.sonicBoom(level, this, owner != null ? owner : this, eye,
                        targetEye.m_82546_(eye).m_82541_(),
                        eye.m_82554_(targetEye) + 1.0, this.isGrown() ? 5f : 2.5f,
                        entity -> entity == owner || entity instanceof TameDragon dragon
                                && (owner != null && dragon.m_21830_(owner)));
                return;
            }
            if (isLightning()) {
                LightningDragonPowers.chain(level, this, owner, eye, target, this.isGrown() ? 5f : 2.5f,
                        entity -> entity == owner || entity instanceof TameDragon dragon
                                && (owner != null && dragon.m_21830_(owner)));
                return;
            }
            // At least 12 segments, otherwise one per 0.35 blocks. A 10-block shot gives 28
            // segments and 29 particle points; a 2-block shot still gives 12.
            int points = Math.max(12, (int) (eye.m_82554_(targetEye) / 0.35));
            for (int i = 0; i <= points; i++) {
                Vec3 p = eye.m_165921_(targetEye, i / (double) points);
                level.m_8767_(breathParticle(),
                        p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.03, 0.03, 0.03, 0);
            }
            if (isEarth()) EarthDragonPowers.growAround(level, target.m_20183_(), 2);
            if (isWater()) {
                WaterDragonPowers.freezeLiquidsAlong(level, eye, targetEye);
                WaterDragonPowers.freeze(target);
            }
            if (isFire()) target.m_20254_(6);
            if (isSoul()) ShadowDragonPowers.wither(target, this);
            this.m_5496_(SoundEvents.f_11896_, 0.6f, this.isGrown() ? 1f : 1.7f);
            // Damage is 5 for grown dragons and 2.5 for young ones, credited to the owner when
            // there is one.
            target.m_6469_(this.m_269291_().m_269104_(this, owner != null ? owner : this),
                    this.isGrown() ? 5f : 2.5f);
        }
    }

    // ---- events ----

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // Runs for every living death on the server; player deaths never count.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (event.getEntity() instanceof Player) return; // +3 is for mob kills, never players
        Entity killer = event.getSource().m_7639_();
        // A dragon's own kill counts only when it has an owner within 32 blocks. Evil dragons
        // therefore never get here, and grown ones are turned away by addFriendship.
        if (killer instanceof TameDragon dragon
                && dragon.m_269323_() != null && dragon.m_20270_(dragon.m_269323_()) < 32) {
            // the dragon's own kills count only while it stays near its owner
            dragon.addFriendship(KILL_POINTS);
        } else if (killer instanceof Player owner) {
            // For a player's kill, every dragon that player owns inside a box 16 blocks around
            // them gains the points, except dragons flagged as sitting, which includes laying
            // ones.
            for (TameDragon dragon : owner.m_9236_().m_6443_(TameDragon.class,
                    owner.m_20191_().m_82400_(16), dragon -> dragon.m_21830_(owner)
                            && !dragon.m_21827_())) {
                dragon.addFriendship(KILL_POINTS);
            }
        }
    }

    /**
     * No item counts as breeding food, and no offspring can be made, so the dragon never breeds.
     */
    @Override
    public boolean m_6898_(ItemStack stack) { return false; }

    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) { return null; }

    /**
     * Fall damage is always ignored, which matters after laying turns gravity back on.
     */
    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Never despawns for distance from a player.
     */
    @Override
    public boolean m_6785_(double distanceToPlayer) { return false; }

    @Override
    public boolean m_6072_() { return this.m_20160_() && super.m_6072_(); }

    /**
     * Only about one in four ambient calls returns a sound; the rest return null and stay silent.
     */
    @Override
    protected SoundEvent m_7515_() {
        return f_19796_.m_188503_(4) == 0 ? SoundEvents.f_11890_ : null;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_11895_; }

    @Override
    protected float m_6121_() { return isGrown() ? 0.8f : 0.4f; }

    @Override
    public float m_6100_() { return isGrown() ? 1.2f : 1.9f; }

    // ---- persistence ----

    @Override
    public void m_7380_(CompoundTag tag) {
        // Saves every piece of dragon state; the idle anchor is written only when set, as three
        // separate doubles.
        super.m_7380_(tag);
        tag.m_128359_("Kind", kind());
        tag.m_128379_("Grown", isGrown());
        tag.m_128405_("Friendship", friendship);
        tag.m_128405_("Mode", mode());
        tag.m_128379_("Evil", isEvil());
        if (formerOwner != null) tag.m_128362_("FormerOwner", formerOwner);
        if (idleAnchor != null) {
            tag.m_128347_("IdleX", idleAnchor.f_82479_);
            tag.m_128347_("IdleY", idleAnchor.f_82480_);
            tag.m_128347_("IdleZ", idleAnchor.f_82481_);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Kind")) setKind(tag.m_128461_("Kind"));
        this.f_19804_.m_135381_(GROWN, tag.m_128471_("Grown"));
        this.friendship = tag.m_128451_("Friendship");
        // When "Mode" is missing, the sitting flag loaded by the superclass chooses lay or follow,
        // so older saved dragons keep their pose.
        int mode = tag.m_128441_("Mode") ? tag.m_128451_("Mode") : (this.m_21827_() ? MODE_LAY : MODE_FOLLOW);
        this.f_19804_.m_135381_(EVIL, tag.m_128471_("Evil"));
        this.formerOwner = tag.m_128403_("FormerOwner") ? tag.m_128342_("FormerOwner") : null;
        this.f_19804_.m_135381_(MODE, mode);
        // Gravity is restored to match the mode, because it isn't derived from the synced value on
        // its own.
        this.m_20242_(mode != MODE_LAY);
        // An idle dragon with no stored anchor uses its loaded position, so the roam goal always
        // has a point to circle.
        if (mode == MODE_IDLE) this.idleAnchor = tag.m_128441_("IdleX")
                ? new Vec3(tag.m_128459_("IdleX"), tag.m_128459_("IdleY"), tag.m_128459_("IdleZ"))
                : this.m_20182_();
        this.m_6210_();
    }

    // ---- owner follow ----

    class FollowOwnerGoal extends Goal {
        /**
         * Cached at start and cleared on stop; the tick method returns if it is null.
         */
        private LivingEntity owner;

        FollowOwnerGoal() {
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            this.owner = m_269323_();
            // Starts only past 7 blocks and continues until within 4. The gap stops the goal
            // switching on and off at one distance. Laying, idling, riding, having a target or
            // being in another dimension blocks it.
            return owner != null && mode() == MODE_FOLLOW && !m_21827_() && !m_20160_()
                    && m_5448_() == null && owner.m_9236_() == m_9236_()
                    && m_20280_(owner) > 7 * 7;
        }

        @Override
        public boolean m_8045_() {
            return owner != null && owner.m_6084_() && mode() == MODE_FOLLOW && !m_21827_()
                    && m_5448_() == null && owner.m_9236_() == m_9236_()
                    && m_20280_(owner) > 4 * 4;
        }

        @Override
        public void m_8037_() {
            if (owner == null) return;
            // Past 32 blocks the dragon teleports to 2 blocks behind the owner's horizontal facing
            // and 2 above their feet. Otherwise it flies toward a point 2 above the owner, at
            // speed 2.0 beyond 12 blocks and 1.2 nearer.
            if (m_20280_(owner) > 32 * 32) {
                Vec3 around = owner.m_20182_().m_82546_(owner.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(2));
                m_6021_(around.f_82479_, owner.m_20186_() + 2, around.f_82481_);
                m_21573_().m_26573_();
            } else {
                m_21566_().m_6849_(owner.m_20185_(), owner.m_20186_() + 2, owner.m_20189_(),
                        m_20280_(owner) > 12 * 12 ? 2.0 : 1.2);
                m_21563_().m_24960_(owner, 30, 30);
            }
        }

        @Override
        public void m_8041_() { this.owner = null; }
    }

    /** sit command, idle-roam: wanders around the anchor it was ordered to wait at. */
    class IdleRoamGoal extends Goal {
        IdleRoamGoal() { m_7021_(EnumSet.of(Flag.MOVE)); }

        @Override
        public boolean m_8036_() {
            // The one-in-80 roll keeps moves sparse. The goal never continues, so each start gives
            // the flying navigation a point, and the navigation carries the move to its end.
            return mode() == MODE_IDLE && !m_20160_() && m_5448_() == null
                    && idleAnchor != null && m_217043_().m_188503_(80) == 0;
        }

        @Override
        public boolean m_8045_() { return false; }

        @Override
        public void m_8056_() {
            Vec3 anchor = idleAnchor;
            // Picks a point within 12 blocks of the anchor on each horizontal axis and 0 to 3
            // blocks above it, at speed 0.8.
            double x = anchor.f_82479_ + (m_217043_().m_188500_() * 2 - 1) * IDLE_ROAM;
            double z = anchor.f_82481_ + (m_217043_().m_188500_() * 2 - 1) * IDLE_ROAM;
            double y = anchor.f_82480_ + m_217043_().m_188500_() * 3;
            m_21573_().m_26519_(x, y, z, 0.8);
        }
    }
}
