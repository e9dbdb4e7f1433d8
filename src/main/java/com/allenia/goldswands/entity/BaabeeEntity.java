/*
 * Defines a flying, shearable, neutral mob whose single wool byte (color in the low four bits,
 * sheared flag at 0x10) drives its drops, its breeding colors and its movement mode. Each server
 * tick, m_8107_ counts ground ticks and calls syncMovementMode. When the sheared bit has changed,
 * that method swaps the inherited f_21344_ and f_21342_ fields between a flying pair
 * (BaabeeNavigation plus flyingMove) and a walking pair (GroundPathNavigation plus a plain
 * MoveControl). EatAtlasBloomGoal sets hoveringToEat, which both flyingMove and m_8107_ read to
 * hold the mob still, and then calls ateBloom to clear the sheared bit. BaabeeNavigation puts a
 * straight climb before long paths that start on the ground, gated by canLaunch.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.advancement.ProgressionAdvancementEvents;
import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.client.BaabeeBuzzSound;
import com.allenia.goldswands.worldgen.BaabeeHiveGeneration;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.TimeUtil;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.Shearable;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.ResetUniversalAngerTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.AirAndWaterRandomPos;
import net.minecraft.world.entity.ai.util.HoverRandomPos;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.IForgeShearable;
import net.minecraftforge.event.ForgeEventFactory;

import org.jetbrains.annotations.Nullable;

/**
 * Baabee: a neutral, shearable flying mob. Flies by default; being shorn switches it to
 * walking, where it only hops on the spot until its fleece grows back from eating a Sky Flower.
 */
public class BaabeeEntity extends Animal implements NeutralMob, Shearable, IForgeShearable, BaabeeKind {
    /**
     * One synced byte holds two values: the low nibble is the DyeColor id and bit 0x10 is the
     * sheared flag. For example, color id 5 while sheared is stored as 0x15.
     */
    private static final EntityDataAccessor<Byte> DATA_WOOL =
            SynchedEntityData.m_135353_(BaabeeEntity.class, EntityDataSerializers.f_135027_);
    /**
     * Synced anger countdown, read by m_6784_ and written by m_7870_.
     */
    private static final EntityDataAccessor<Integer> DATA_ANGER_TIME =
            SynchedEntityData.m_135353_(BaabeeEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Range from which m_6825_ draws a fresh anger time.
     */
    private static final UniformInt PERSISTENT_ANGER_TIME = TimeUtil.m_145020_(20, 39);
    /**
     * The eating goal broadcasts this id with m_7605_; m_7822_ matches it to start the 40-tick
     * head animation.
     */
    private static final byte EATING_EVENT = 10;
    /** Lift-off speed and the level a leap climbs above its target before settling onto it. */
    static final double ASCENT_SPEED = 0.5;
    /**
     * The climb target is the higher of current y plus MIN_LIFT and target y plus
     * LIFT_ABOVE_TARGET. For example, from y 64 toward a target at y 70 it climbs to 72; toward a
     * target at y 60 it climbs to 65.5.
     */
    static final double MIN_LIFT = 1.5;
    static final double LIFT_ABOVE_TARGET = 2.0;
    /**
     * Upper bound on climbing ticks; when it is reached, the path is computed from whatever height
     * the climb got to.
     */
    static final int MAX_ASCENT_TICKS = 30;
    /** A path whose target lies within this horizontal distance needs no lift-off. */
    static final double NO_LIFT_WITHIN = 2.0;
    /** Ticks a baabee must rest on the ground before it hops or takes off again. */
    static final int JUMP_REST_TICKS = 30;
    /**
     * Only clamps faster descents: a vertical speed of -0.4 becomes -0.15, while -0.1 is left
     * unchanged.
     */
    private static final double SETTLE_FALL_SPEED = 0.15;
    /** Chance of an extra glowstone drop. */
    private static final float GLOWSTONE_CHANCE = 0.05F;
    /** Search space for finding a flower to eat. */
    private static final int BLOOM_SEARCH_RADIUS = 8;
    /**
     * Passed together with the radius to BlockPos.m_121930_, around the baabee's own block
     * position.
     */
    private static final int BLOOM_SEARCH_HEIGHT = 8;

    /**
     * Filled for all sixteen DyeColor values, so the lookups in woolDrops and m_7472_ find an item
     * for any stored color.
     */
    private static final Map<DyeColor, Item> WOOL = new EnumMap<>(DyeColor.class);
    static {
        WOOL.put(DyeColor.WHITE, Items.f_41870_);
        WOOL.put(DyeColor.ORANGE, Items.f_41871_);
        WOOL.put(DyeColor.MAGENTA, Items.f_41872_);
        WOOL.put(DyeColor.LIGHT_BLUE, Items.f_41873_);
        WOOL.put(DyeColor.YELLOW, Items.f_41874_);
        WOOL.put(DyeColor.LIME, Items.f_41875_);
        WOOL.put(DyeColor.PINK, Items.f_41876_);
        WOOL.put(DyeColor.GRAY, Items.f_41877_);
        WOOL.put(DyeColor.LIGHT_GRAY, Items.f_41878_);
        WOOL.put(DyeColor.CYAN, Items.f_41932_);
        WOOL.put(DyeColor.PURPLE, Items.f_41933_);
        WOOL.put(DyeColor.BLUE, Items.f_41934_);
        WOOL.put(DyeColor.BROWN, Items.f_41935_);
        WOOL.put(DyeColor.GREEN, Items.f_41936_);
        WOOL.put(DyeColor.RED, Items.f_41937_);
        WOOL.put(DyeColor.BLACK, Items.f_41938_);
    }

    /**
     * Kept only in this field through m_6120_ and m_6925_; it is not part of the synced entity
     * data.
     */
    @Nullable
    private UUID persistentAngerTarget;
    /**
     * Countdown that m_7822_ sets to 40 and that the f_46443_ branch of m_8107_ lowers by one per
     * tick, never below 0; both head-scale methods read it.
     */
    private int eatAnimationTick;
    /** How many consecutive ticks this baabee has spent on the ground. */
    private int groundTicks;
    /** Set while the baabee hangs in the air above a flower it is eating. */
    private boolean hoveringToEat;

    /**
     * Lets the target predicate compare squared distances, so no square root is taken.
     */
    private static double sq(double v) {
        return v * v;
    }
    /** Whether the walking configuration is active (the baabee is sheared). */
    private boolean grounded;

    /** Upward speed of a shorn baabee's hop. */
    private static final double SHEARED_HOP = 0.55;
    /** Per-tick one-in chance that a rested, shorn baabee hops straight up. */
    private static final int SHEARED_HOP_ONE_IN = 60;

    public BaabeeEntity(EntityType<? extends BaabeeEntity> type, Level level) {
        super(type, level);
        // The flyingMove field initializer runs as soon as super(...) returns, so it is already
        // built when it is assigned here.
        this.f_21342_ = this.flyingMove;
        this.walkingMove = new MoveControl(this);
        // Keeps the navigation held after the super constructor as the flying half, so
        // syncMovementMode can switch back to it after a walking spell.
        this.flyingNavigation = this.f_21344_;
        GroundPathNavigation walk = new GroundPathNavigation(this, level);
        walk.m_7008_(true);
        this.walkingNavigation = walk;
        // These weights are set on the mob itself, so they shape paths from both the flying and
        // the walking navigation: four node types get -1.0 and water borders get 16.0.
        this.m_21441_(BlockPathTypes.DANGER_FIRE, -1.0F);
        this.m_21441_(BlockPathTypes.WATER, -1.0F);
        this.m_21441_(BlockPathTypes.WATER_BORDER, 16.0F);
        this.m_21441_(BlockPathTypes.COCOA, -1.0F);
        this.m_21441_(BlockPathTypes.FENCE, -1.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from Animal.m_21552_ and overrides six attribute values.
        return Animal.m_21552_()
                .m_22268_(Attributes.f_22276_, 8.0D)
                .m_22268_(Attributes.f_22281_, 3.0D)
                .m_22268_(Attributes.f_22282_, 1.0D)
                .m_22268_(Attributes.f_22280_, 0.6D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22277_, 48.0D);
    }

    public static boolean checkBaabeeSpawnRules(EntityType<? extends Entity> type, LevelAccessor level,
            MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Only the block directly below the spawn position is checked: it must be in
        // BlockTags.f_184228_ or be Blocks.f_152544_. The type, spawnType and random arguments are
        // ignored.
        BlockState below = level.m_8055_(pos.m_7495_());
        return below.m_204336_(BlockTags.f_184228_) || below.m_60713_(Blocks.f_152544_);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        // m_6037_ builds a BaabeeNavigation, which adds the lift-off climb, and sets three flags
        // on it.
        BaabeeNavigation nav = new BaabeeNavigation(this, level);
        nav.m_26440_(false);
        nav.m_7008_(false);
        nav.m_26443_(true);
        return nav;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Melee sits at priority 1, so an angry baabee fights before it breeds, follows
        // temptation, eats or wanders.
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.4D, true));
        this.f_21345_.m_25352_(2, new BreedGoal(this, 1.0D));
        // Tempted by the same Sky Flowers item that m_6898_ accepts for breeding.
        this.f_21345_.m_25352_(3, new TemptGoal(this, 1.25D,
                Ingredient.m_43929_(ModBlocks.SKY_FLOWERS_ITEM.get()), false));
        this.f_21345_.m_25352_(4, new FollowParentGoal(this, 1.25D));
        this.f_21345_.m_25352_(5, new EatAtlasBloomGoal());
        this.f_21345_.m_25352_(6, new WanderGoal());
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // A butterfly becomes a target only within 20 blocks (48 for a BiggerflyEntity) and only
        // while its block position is in hive territory. For example, a butterfly 25 blocks away
        // is ignored, but a Biggerfly 25 blocks away inside the territory qualifies. The
        // ServerLevel pattern makes the predicate false outside a server level.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, ButterflyEntity.class, 10, true, false,
                candidate -> candidate.m_20280_(this)
                        < sq(candidate instanceof BiggerflyEntity ? TERRITORY_CHASE_RANGE_BIGGERFLY : TERRITORY_CHASE_RANGE)
                        && this.m_9236_() instanceof ServerLevel level
                        && BaabeeHiveGeneration.isInHiveTerritory(level, candidate.m_20183_())));
        this.f_21346_.m_25352_(2, new ResetUniversalAngerTargetGoal<>(this, true));
    }

    /** Territory / Biggerfly-pursuit radii — Biggerflies get the longer leash. */
    private static final double TERRITORY_CHASE_RANGE = 20.0;
    /**
     * Squared by sq before being compared with m_20280_ in the target predicate.
     */
    private static final double TERRITORY_CHASE_RANGE_BIGGERFLY = 48.0;

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Starts at 0, which is color id 0 and not sheared, until m_6518_ or m_7378_ sets the real
        // color.
        this.f_19804_.m_135372_(DATA_WOOL, (byte) 0);
        this.f_19804_.m_135372_(DATA_ANGER_TIME, 0);
    }

    public DyeColor getColor() {
        // Masks off the sheared bit, so 0x1E reads as color id 14.
        return DyeColor.m_41053_(this.f_19804_.m_135370_(DATA_WOOL) & 0x0F);
    }

    public void setColor(DyeColor color) {
        byte b = this.f_19804_.m_135370_(DATA_WOOL);
        // Keeps the upper nibble, sheared bit included, and replaces only the color bits.
        this.f_19804_.m_135381_(DATA_WOOL, (byte) ((b & 0xF0) | (color.m_41060_() & 0x0F)));
    }

    public boolean isSheared() {
        return (this.f_19804_.m_135370_(DATA_WOOL) & 0x10) != 0;
    }

    public void setSheared(boolean sheared) {
        byte b = this.f_19804_.m_135370_(DATA_WOOL);
        // Flips only bit 0x10 and leaves the color intact; syncMovementMode picks up the change on
        // the next server tick.
        this.f_19804_.m_135381_(DATA_WOOL, sheared ? (byte) (b | 0x10) : (byte) (b & ~0x10));
    }

    /** Shearable while alive, not already sheared and not a baby. */
    @Override
    public boolean m_6220_() {
        return this.m_6084_() && !this.isSheared() && !this.m_6162_();
    }

    /** Forge counterpart of {@link #m_6220_()}. */
    @Override
    public boolean isShearable(ItemStack item, Level level, BlockPos pos) {
        return m_6220_();
    }

    /** Plays the shear sound, marks the baabee sheared and returns its drops. */
    @Override
    public List<ItemStack> onSheared(@Nullable Player player, ItemStack item, Level level, BlockPos pos, int fortune) {
        // The sound and game event run on both sides, but the drops come only from the side where
        // f_46443_ is false.
        level.m_6269_(null, this, SoundEvents.f_12344_,
                player == null ? SoundSource.BLOCKS : SoundSource.PLAYERS, 1.0F, 1.6F);
        this.m_146852_(GameEvent.f_157781_, player);
        if (level.f_46443_) {
            return List.of();
        }
        // Setting the sheared bit switches the baabee to the walking configuration on the next
        // server tick.
        this.setSheared(true);
        // A null player, meaning any non-player shearer, gets no advancement.
        if (player != null) ModAdvancements.award(player, "fleeced_flight", "done");
        return woolDrops();
    }

    @Override
    public void m_5851_(SoundSource source) {
        // Second shearing path: it spawns the drops itself with m_5552_ at offset 0.5 instead of
        // returning them, and it awards nothing.
        this.m_9236_().m_6269_(null, this, SoundEvents.f_12344_, source, 1.0F, 1.6F);
        this.setSheared(true);
        for (ItemStack stack : woolDrops()) {
            this.m_5552_(stack, 0.5F);
        }
    }

    /** Wool per the baabee's color, plus a rare glowstone drop. */
    private List<ItemStack> woolDrops() {
        List<ItemStack> drops = new ArrayList<>();
        // Always one wool item of the current color; the glowstone roll below is independent, at 5
        // percent per call.
        drops.add(new ItemStack(WOOL.get(this.getColor())));
        if (this.f_19796_.m_188501_() < GLOWSTONE_CHANCE) {
            drops.add(new ItemStack(Items.f_42525_));
        }
        return drops;
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        // Death drops wool only from an unsheared adult, but the 5 percent glowstone roll applies
        // to every baabee, including sheared ones and babies.
        if (!this.isSheared() && !this.m_6162_()) {
            this.m_19998_(WOOL.get(this.getColor()));
        }
        if (this.f_19796_.m_188501_() < GLOWSTONE_CHANCE) {
            this.m_19998_(Items.f_42525_);
        }
    }

    /** Called when this baabee finishes eating a Sky Flower bloom. */
    public void ateBloom() {
        // Clearing the sheared bit puts the baabee back into flight on the next server tick; a
        // baby additionally gets m_146758_(60).
        this.setSheared(false);
        if (this.m_6162_()) {
            this.m_146758_(60);
        }
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        // Picks one of the sixteen color ids from the level's random before the superclass handles
        // the spawn.
        this.setColor(DyeColor.m_41053_(level.m_213780_().m_188503_(16)));
        return super.m_6518_(level, difficulty, spawnType, groupData, tag);
    }

    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        BaabeeEntity baby = ModEntities.BAABEE.get().m_20615_(level);
        if (baby != null) {
            DyeColor color = this.getColor();
            // The baby takes this parent's color, or, on a coin flip, the partner's color when the
            // partner is a BaabeeEntity.
            if (partner instanceof BaabeeEntity other && this.f_19796_.m_188499_()) {
                color = other.getColor();
            }
            baby.setColor(color);
        }
        return baby;
    }

    /** Breeding spawns a larva at this baabee's position instead of a baby. */
    @Override
    public void m_27563_(ServerLevel level, Animal partner) {
        BaabeeLarvaEntity larva = ModEntities.BAABEE_LARVA.get().m_20615_(level);
        if (larva == null) return;
        // The larva takes this baabee's position and yaw, with pitch 0; if m_20615_ returns null,
        // nothing spawns and m_277117_ is skipped as well.
        larva.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), 0.0F);
        larva.m_21530_();
        level.m_47205_(larva);
        // Passes null where a baby would go, because the offspring here is the larva added above.
        this.m_277117_(level, partner, null);
    }

    @Override
    public boolean m_6898_(ItemStack stack) {
        return stack.m_150930_(ModBlocks.SKY_FLOWERS_ITEM.get());
    }

    @Override
    public int m_6784_() {
        return this.f_19804_.m_135370_(DATA_ANGER_TIME);
    }

    @Override
    public void m_7870_(int time) {
        this.f_19804_.m_135381_(DATA_ANGER_TIME, time);
    }

    @Nullable
    @Override
    public UUID m_6120_() {
        return this.persistentAngerTarget;
    }

    @Override
    public void m_6925_(@Nullable UUID target) {
        this.persistentAngerTarget = target;
    }

    @Override
    public void m_6825_() {
        // Draws a new anger time from PERSISTENT_ANGER_TIME using this mob's random.
        this.m_7870_(PERSISTENT_ANGER_TIME.m_214085_(this.f_19796_));
    }

    /** A charged guard deals extra damage with a particle burst on each successful hit. */
    @Override
    public boolean m_7327_(Entity target) {
        // Sound and bonus effects follow only a hit that super.m_7327_ reports as successful.
        boolean hit = super.m_7327_(target);
        if (hit) {
            this.m_5496_(SoundEvents.f_144170_, 0.6F, 1.7F);
            // For a charged guard in a server level, a second 2.0 damage hit and ten particles at
            // the target's mid-height follow the normal hit.
            if (QueenBaabeeEntity.isChargedGuard(this)
                    && this.m_9236_() instanceof ServerLevel level) {
                target.f_19802_ = 0;
                target.m_6469_(this.m_269291_().m_269548_(), 2.0F);
                level.m_8767_(ParticleTypes.f_175830_, target.m_20185_(),
                        target.m_20186_() + target.m_20206_() / 2.0F, target.m_20189_(),
                        10, 0.3, 0.3, 0.3, 0.1);
            }
        }
        return hit;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Saves the sheared flag and color id under their own keys; m_21678_ adds the anger data.
        tag.m_128379_("Sheared", this.isSheared());
        tag.m_128344_("Color", (byte) this.getColor().m_41060_());
        this.m_21678_(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Each setter preserves the other's bits, so loading the flag before the color loses
        // neither.
        this.setSheared(tag.m_128471_("Sheared"));
        this.setColor(DyeColor.m_41053_(tag.m_128445_("Color")));
        this.m_147285_(this.m_9236_(), tag);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // The cast assumes m_8024_ runs only with a ServerLevel.
        this.m_21666_((ServerLevel) this.m_9236_(), false);
    }

    @Override
    public void m_8107_() {
        if (this.m_9236_().f_46443_) {
            // The f_46443_ branch only animates and keeps the buzz sound going; all movement logic
            // is in the other branch.
            this.eatAnimationTick = Math.max(0, this.eatAnimationTick - 1);
            // Re-check the looping buzz once a second.
            if (this.f_19797_ % 20 == 1) {
                BaabeeBuzzSound.ensurePlaying(this);
            }
        } else {
            // Any tick with m_20096_ false resets the count, so canLaunch and the shorn hop need
            // that many uninterrupted ground ticks.
            this.groundTicks = this.m_20096_() ? this.groundTicks + 1 : 0;
            // Runs before the branch below so that it sees the mode for this tick.
            this.syncMovementMode();
            if (this.grounded) {
                this.tickSheared();
            } else if (this.hoveringToEat) {
                // Zeroing velocity every tick holds the baabee in place above the flower, together
                // with flyingMove skipping its own movement.
                this.m_20256_(Vec3.f_82478_);
            } else if (!this.m_20096_() && !this.f_21344_.m_26572_()) {
                // Without a path, sink slowly instead of dropping.
                Vec3 v = this.m_20184_();
                // Applies only while airborne and while m_26572_ is false.
                if (v.f_82480_ < -SETTLE_FALL_SPEED) {
                    this.m_20334_(v.f_82479_, -SETTLE_FALL_SPEED, v.f_82481_);
                }
            }
        }
        // Runs after the velocity changes above, so those changes feed into this tick's movement.
        super.m_8107_();
    }

    /**
     * Switch between the flying and walking configurations of the shared entity: a sheared
     * baabee walks, otherwise it flies.
     */
    private void syncMovementMode() {
        boolean shouldWalk = this.isSheared();
        // Returns early when nothing changed, so the current path is not stopped every tick.
        if (shouldWalk == this.grounded) return;

        // Stops the outgoing navigation before the swap; for BaabeeNavigation this also clears any
        // climb in progress.
        this.f_21344_.m_26573_();
        this.grounded = shouldWalk;
        this.f_21344_ = shouldWalk ? this.walkingNavigation : this.flyingNavigation;
        this.f_21342_ = shouldWalk ? this.walkingMove : this.flyingMove;
        this.hoveringToEat = false;

        if (shouldWalk) {
            // Undoes the m_20242_(true) that flyingMove applies while hovering to eat, so a
            // walking baabee is never left in that state.
            this.m_20242_(false);
        }
    }

    /**
     * A sheared baabee keeps no horizontal motion in the air and, after resting on the
     * ground, now and then hops straight up.
     */
    private void tickSheared() {
        this.m_20242_(false);
        Vec3 v = this.m_20184_();
        if (!this.m_20096_()) {
            // In the air only vertical speed is kept, so a shorn hop goes straight up and lands
            // where it started.
            this.m_20334_(0.0, v.f_82480_, 0.0);
        } else if (this.groundTicks >= JUMP_REST_TICKS && this.f_19796_.m_188503_(SHEARED_HOP_ONE_IN) == 0) {
            this.f_21344_.m_26573_();
            this.m_20334_(0.0, SHEARED_HOP, 0.0);
            // Resetting the counter means the next hop needs a full rest again.
            this.groundTicks = 0;
        }
    }

    /** True once the baabee has rested on the ground long enough to take off. */
    boolean canLaunch() {
        // Used by BaabeeNavigation to refuse a long path until the baabee has rested.
        return this.m_20096_() && this.groundTicks >= JUMP_REST_TICKS;
    }

    @Override
    public void m_7822_(byte id) {
        if (id == EATING_EVENT) {
            // Starts the 40-tick animation counted down in m_8107_.
            this.eatAnimationTick = 40;
        } else {
            super.m_7822_(id);
        }
    }

    /**
     * Ramps from 0 up to 1 over the first four ticks, holds 1 from tick 36 down to tick 4, then
     * ramps down. For example, at tick 38 with partial 0.5 it gives -(38-40-0.5)/4 = 0.625; at
     * tick 2 with partial 0.5 it gives 0.375.
     */
    public float getHeadEatPositionScale(float partialTick) {
        if (this.eatAnimationTick <= 0) {
            return 0.0F;
        }
        if (this.eatAnimationTick >= 4 && this.eatAnimationTick <= 36) {
            return 1.0F;
        }
        return this.eatAnimationTick < 4
                ? (this.eatAnimationTick - partialTick) / 4.0F
                : -(this.eatAnimationTick - 40 - partialTick) / 4.0F;
    }

    public float getHeadEatAngleScale(float partialTick) {
        // From tick 35 down to tick 5, f runs from about 1 toward 0 and drives a sine wobble
        // around a base angle.
        if (this.eatAnimationTick > 4 && this.eatAnimationTick <= 36) {
            float f = (this.eatAnimationTick - 4 - partialTick) / 32.0F;
            return 0.62831855F + 0.21991149F * Mth.m_14031_(f * 28.7F);
        }
        // Outside the wobble it returns a fixed angle while eating, and otherwise m_146909_
        // converted from degrees to radians.
        return this.eatAnimationTick > 0
                ? (float) Math.PI / 5F
                : this.m_146909_() * (float) (Math.PI / 180.0);
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Returns false for every fall; m_7840_ below is empty as well.
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Double damage from sources in this damage type tag.
        if (source.m_269533_(DamageTypeTags.f_268745_)) {
            // For example, 3.0 damage from a source with this tag becomes 6.0 before the
            // superclass applies it.
            amount *= 2.0F;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_7601_(BlockState state, Vec3 motionMultiplier) {
        // Skips the superclass for Blocks.f_50033_ only, so that block's motion multiplier never
        // applies to this mob.
        if (state.m_60713_(Blocks.f_50033_)) {
            return;
        }
        super.m_7601_(state, motionMultiplier);
    }

    @Override
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
        // Flies: no fall handling.
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12341_;
    }

    @Nullable
    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12343_;
    }

    @Nullable
    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12342_;
    }

    @Override
    protected void m_6677_(DamageSource source) {
        super.m_6677_(source);
        // Adds a second hurt sound at 0.7 times the usual volume and pitch, which is 0.42 volume
        // since m_6121_ is 0.6.
        this.m_5496_(SoundEvents.f_11741_, this.m_6121_() * 0.7F, this.m_6100_() * 0.7F);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The extra death sound is skipped when m_213877_ or f_20890_ is already true.
        if (!this.m_213877_() && !this.f_20890_) {
            this.m_5496_(SoundEvents.f_11740_, this.m_6121_() * 0.7F, this.m_6100_() * 0.7F);
        }
        super.m_6667_(source);
    }

    @Override
    public float m_6100_() {
        // The difference of two random floats lies between -1 and 1, so pitch is 1.7 plus or minus
        // 0.2 for adults and 2.0 plus or minus 0.2 for babies. For example, draws of 0.9 and 0.1
        // give 0.16 + 1.7 = 1.86.
        return (this.f_19796_.m_188501_() - this.f_19796_.m_188501_()) * 0.2F
                + (this.m_6162_() ? 2.0F : 1.7F);
    }

    @Override
    protected float m_6121_() {
        return 0.6F;
    }

    /**
     * Flying controller that holds the baabee still in the air while it hovers to eat, and
     * otherwise behaves like the vanilla flying controller.
     */
    private final MoveControl flyingMove = new FlyingMoveControl(this, 20, false) {
        // While hovering to eat, it sets m_20242_(true) and zero speeds and returns without
        // calling super, so no path-driven motion is applied.
        @Override
        public void m_8126_() {
            if (BaabeeEntity.this.hoveringToEat) {
                BaabeeEntity.this.m_20242_(true);
                BaabeeEntity.this.m_21567_(0.0F);
                BaabeeEntity.this.m_21564_(0.0F);
                return;
            }
            super.m_8126_();
        }
    };
    /**
     * The three fields below are assigned once in the constructor and then swapped into the live
     * slots by syncMovementMode.
     */
    private final MoveControl walkingMove;
    private final PathNavigation flyingNavigation;
    private final PathNavigation walkingNavigation;

    private class WanderGoal extends Goal {
        WanderGoal() {
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // Starts only when navigation reports done and a 1-in-10 roll passes, and runs only
            // while m_26572_ stays true.
            return BaabeeEntity.this.f_21344_.m_26571_()
                    && BaabeeEntity.this.f_19796_.m_188503_(10) == 0;
        }

        @Override
        public boolean m_8045_() {
            return BaabeeEntity.this.f_21344_.m_26572_();
        }

        @Override
        public void m_8056_() {
            Vec3 view = BaabeeEntity.this.m_20252_(0.0F);
            // Tries a land position first, then a hover position in the view direction, then an
            // air-or-water one; each fallback runs only if the previous one returned null.
            Vec3 pos = LandRandomPos.m_148488_(BaabeeEntity.this, 10, 7);
            if (pos == null) {
                pos = HoverRandomPos.m_148465_(BaabeeEntity.this, 8, 7,
                        view.f_82479_, view.f_82481_, (float) (Math.PI / 2), 3, 1);
            }
            if (pos == null) {
                pos = AirAndWaterRandomPos.m_148357_(BaabeeEntity.this, 8, 4, -2,
                        view.f_82479_, view.f_82481_, (float) (Math.PI / 2));
            }
            if (pos != null) {
                // With BaabeeNavigation, this path may begin with a climb or be refused outright
                // while the baabee rests, in which case nothing moves until the goal starts again.
                BaabeeEntity.this.f_21344_.m_26536_(
                        BaabeeEntity.this.f_21344_.m_7864_(BlockPos.m_274446_(pos), 1), 1.0);
            }
        }
    }

    /** Goes to a nearby Sky Flower, eats it and regrows the baabee's fleece. */
    private class EatAtlasBloomGoal extends Goal {
        @Nullable
        private BlockPos bloom;
        private int eatTicks;
        private int giveUpTicks;

        EatAtlasBloomGoal() {
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            // Never starts while m_21660_ is true.
            if (BaabeeEntity.this.m_21660_()) {
                return false;
            }
            // The per-tick chance is 1 in 17 for babies, 1 in 50 for sheared adults and 1 in 233
            // otherwise, so shorn baabees look for food far more often than fleeced ones.
            int oneIn = BaabeeEntity.this.m_6162_() ? 17 : BaabeeEntity.this.isSheared() ? 50 : 233;
            if (BaabeeEntity.this.f_19796_.m_188503_(oneIn) != 0) {
                return false;
            }
            // Scans the box around the baabee and takes the first Sky Flowers block that
            // BlockPos.m_121930_ yields.
            Optional<BlockPos> found = BlockPos.m_121930_(BaabeeEntity.this.m_20183_(),
                    BLOOM_SEARCH_RADIUS, BLOOM_SEARCH_HEIGHT,
                    p -> BaabeeEntity.this.m_9236_().m_8055_(p).m_60713_(ModBlocks.SKY_FLOWERS.get()));
            this.bloom = found.orElse(null);
            return this.bloom != null;
        }

        @Override
        public void m_8056_() {
            this.eatTicks = 0;
            // 400 ticks, counted down in m_8037_; m_8045_ ends the goal once this reaches zero.
            this.giveUpTicks = 20 * 20;
            // Paths to the centre of the flower block.
            BaabeeEntity.this.f_21344_.m_26519_(bloom.m_123341_() + 0.5, bloom.m_123342_() + 0.5,
                      bloom.m_123343_() + 0.5, 1.0);
        }

        @Override
        public boolean m_8045_() {
            // Also stops when the flower block is gone or when m_8037_ has cleared bloom after
            // eating.
            return this.bloom != null && this.giveUpTicks > 0
                    && BaabeeEntity.this.m_9236_().m_8055_(this.bloom).m_60713_(ModBlocks.SKY_FLOWERS.get());
        }

        @Override
        public void m_8041_() {
            this.bloom = null;
            // Clearing the hover flag here ensures the baabee is never left frozen after the goal
            // ends.
            BaabeeEntity.this.hoveringToEat = false;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            if (this.bloom == null) {
                BaabeeEntity.this.hoveringToEat = false;
                return;
            }
            this.giveUpTicks--;
            Vec3 centre = Vec3.m_82512_(this.bloom);
            BaabeeEntity.this.m_21563_().m_24964_(centre);

            // Close means within 1.8 blocks of the bounding-box centre, compared as squared
            // distances against 3.24.
            if (BaabeeEntity.this.m_20191_().m_82399_().m_82557_(centre) > 1.8 * 1.8) {
                // Not close enough yet: path to the flower again if navigation has stopped.
                BaabeeEntity.this.hoveringToEat = false;
                // Repaths only once navigation reports done, so an active path is not restarted
                // every tick.
                if (BaabeeEntity.this.f_21344_.m_26571_()) {
                    BaabeeEntity.this.f_21344_.m_26519_(centre.f_82479_, centre.f_82480_, centre.f_82481_, 1.0);
                }
                return;
            }

            BaabeeEntity.this.f_21344_.m_26573_();
            // Only a flying, airborne baabee hovers; a walking or landed one eats where it stands.
            BaabeeEntity.this.hoveringToEat = !BaabeeEntity.this.m_20096_() && !BaabeeEntity.this.grounded;

            // Broadcast once, on the first close tick, because eatTicks is above zero afterwards.
            if (this.eatTicks == 0) {
                BaabeeEntity.this.m_9236_().m_7605_(BaabeeEntity.this, EATING_EVENT);
            }
            // eatTicks is not reset when the baabee drifts out of range, so the 30 close ticks may
            // be spread over several approaches.
            if (++this.eatTicks >= 30) {
                Level level = BaabeeEntity.this.m_9236_();
                // When the griefing event denies it, the flower stays but the fleece still
                // regrows; clearing bloom ends the goal either way.
                if (ForgeEventFactory.getMobGriefingEvent(level, BaabeeEntity.this)) {
                    level.m_46796_(2001, this.bloom, Block.m_49956_(level.m_8055_(this.bloom)));
                    level.m_7471_(this.bloom, false);
                }
                BaabeeEntity.this.ateBloom();
                BaabeeEntity.this.hoveringToEat = false;
                this.bloom = null;
            }
        }
    }

    /**
     * Flying navigation that, for a grounded baabee heading somewhere not close by, first
     * climbs straight up and only then follows a path computed from the new height.
     */
    static class BaabeeNavigation extends FlyingPathNavigation {
        /**
         * A non-null liftTarget means a climb is in progress; the other lift fields belong to that
         * climb.
         */
        private final BaabeeEntity baabee;
        @Nullable
        private BlockPos liftTarget;
        private double liftSpeed;
        private double liftToY;
        private int liftTicks;

        BaabeeNavigation(BaabeeEntity baabee, Level level) {
            super(baabee, level);
            this.baabee = baabee;
        }

        @Override
        public boolean m_26536_(@Nullable Path path, double speed) {
            if (path == null) return super.m_26536_(null, speed);
            BlockPos target = path.m_77406_();
            // A repath during the climb keeps the climb and swaps in where it is heading.
            if (this.liftTarget != null) {
                this.liftTarget = target;
                this.liftSpeed = speed;
                return true;
            }
            double dx = target.m_123341_() + 0.5 - baabee.m_20185_();
            double dz = target.m_123343_() + 0.5 - baabee.m_20189_();
            // A short hop is within 2 blocks horizontally: for example, dx 1.5 and dz 1.0 give
            // 3.25, which is at most 4.
            boolean shortHop = dx * dx + dz * dz <= NO_LIFT_WITHIN * NO_LIFT_WITHIN;
            // Only a long path that starts on the ground triggers a climb; airborne baabees and
            // short hops take the normal path.
            if (!shortHop && baabee.m_20096_()) {
                // Still resting from the last landing: refuse the path.
                if (!baabee.canLaunch()) return false;
                this.liftTarget = target;
                this.liftSpeed = speed;
                this.liftToY = Math.max(baabee.m_20186_() + MIN_LIFT, target.m_123342_() + LIFT_ABOVE_TARGET);
                // Award the liftoff advancement to players nearby.
                ProgressionAdvancementEvents
                        .awardNearby(baabee.m_9236_(), baabee.m_20182_(), 24.0, "liftoff", "done");
                this.liftTicks = 0;
                // A climb cancels any eating hover, so flyingMove resumes normal movement.
                baabee.hoveringToEat = false;
                return true;
            }
            return super.m_26536_(path, speed);
        }

        @Override
        public void m_7638_() {
            if (this.liftTarget == null) {
                super.m_7638_();
                return;
            }
            Vec3 v = baabee.m_20184_();
            // Counts as blocked above only after the first tick, when f_19863_ is set and vertical
            // speed is at most 0.01.
            boolean blockedAbove = this.liftTicks > 1 && baabee.f_19863_ && v.f_82480_ <= 0.01;
            // Ends the climb on reaching liftToY, on being blocked, or when liftTicks reaches 31,
            // which allows at most 30 climbing ticks.
            if (baabee.m_20186_() >= this.liftToY || blockedAbove || ++this.liftTicks > MAX_ASCENT_TICKS) {
                BlockPos target = this.liftTarget;
                double speed = this.liftSpeed;
                // Cleared before pathing; super.m_26536_ is then called directly, so the new path
                // cannot start another climb.
                this.liftTarget = null;
                // Path recomputed from the new height.
                Path path = m_7864_(target, 1);
                // If no path is found from the new height, the navigation is left idle.
                if (path != null) super.m_26536_(path, speed);
                return;
            }
            // Climb straight up, damping horizontal motion.
            baabee.m_20334_(v.f_82479_ * 0.3, ASCENT_SPEED, v.f_82481_ * 0.3);
        }

        @Override
        public boolean m_26571_() {
            // Reports not done during a climb, which keeps WanderGoal from starting and the eating
            // goal from repathing mid-climb.
            return this.liftTarget == null && super.m_26571_();
        }

        @Override
        public void m_26573_() {
            // Stopping also abandons any climb, so syncMovementMode and tickSheared cancel it as
            // well.
            this.liftTarget = null;
            super.m_26573_();
        }
    }
}
