/*
 * Models a small mob that wanders, keeps away from players, periodically fires a honey glob at
 * one, and either turns into an adult BaabeeEntity after enough honey feedings or is captured into
 * a bucket item. Two countdowns tie the goals together. SpitGoal can start only when spitCooldown
 * and fleeTicks are both zero, and it sets both after firing, which enables the first avoid goal
 * while fleeTicks stays positive. The AI step counts both down each update. Only honeyFed is
 * stored in the entity's own saved data, and reaching HONEY_TO_GROW replaces the larva with an
 * adult.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.items.ModItems;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Baabee larva: shy of players, spits honey globs at them, and grows into a {@link BaabeeEntity}
 * after being fed enough honey. Can be picked up with a bucket.
 */
public class BaabeeLarvaEntity extends PathfinderMob implements BaabeeKind {

    /** Ticks between spits. */
    private static final int SPIT_COOLDOWN = 200;
    /** Ticks spent fleeing from players after a spit. */
    private static final int FLEE_TICKS = 100;
    /**
     * Radius passed to the nearest-player lookup when SpitGoal picks a target, so players farther
     * away are never chosen.
     */
    private static final double SPIT_RANGE = 12.0;
    /** Damage dealt by a spit honey glob. */
    private static final float GLOB_DAMAGE = 1.0F;

    /** Honey feedings needed to grow up. */
    public static final int HONEY_TO_GROW = 5;

    /**
     * Starts at 40 rather than SPIT_COOLDOWN, so a new larva can spit after a fifth of the usual
     * wait. It is not written to saved data, so a reloaded larva starts at 40 again.
     */
    private int spitCooldown = 40;   // shorter delay before the first spit
    /**
     * While positive, this enables the first avoid goal and blocks SpitGoal from starting.
     */
    private int fleeTicks = 0;
    /**
     * Saved under HoneyFed and never reset, because the larva is discarded once growUp succeeds.
     */
    private int honeyFed = 0;        // honey feedings so far

    public BaabeeLarvaEntity(EntityType<? extends BaabeeLarvaEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 3;
    }

    public static AttributeSupplier.Builder createLarvaAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 8.0)
                .m_22268_(Attributes.f_22279_, 0.22)
                .m_22268_(Attributes.f_22277_, 16.0);
    }

    // ==================== AI ====================

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        // Flee from players for a while after spitting.
        f_21345_.m_25352_(1, new AvoidEntityGoal<>(this, Player.class, 8.0F, 1.0, 1.5,
                      p -> fleeTicks > 0 && !isIgnorable(p)));
        // Always back away from players that come very close.
        f_21345_.m_25352_(2, new AvoidEntityGoal<>(this, Player.class, 3.0F, 1.0, 1.4,
                      p -> !isIgnorable(p)));
        // SpitGoal claims only the LOOK flag, so it does not compete with goals that control
        // movement.
        f_21345_.m_25352_(3, new SpitGoal());
        f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
    }

    /**
     * Creative and spectator players are left out of both avoid goals and of spit targeting.
     */
    private static boolean isIgnorable(LivingEntity e) {
        return e instanceof Player p && (p.m_7500_() || p.m_5833_());
    }

    @Override
    protected void m_8024_() {
        // Calls super first, then lowers each timer by one per step, stopping at zero. For
        // example, FLEE_TICKS of 100 keeps the flee goal enabled for 100 steps after a spit.
        super.m_8024_();
        if (spitCooldown > 0) spitCooldown--;
        if (fleeTicks > 0) fleeTicks--;
    }

    // ==================== Interaction ====================

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);

        // Bucket: pick the larva up into a larva bucket.
        if (held.m_150930_(Items.f_42446_) && m_6084_()) {
            // On the client only success is reported. The item swap and removal run once, on the
            // server.
            if (m_9236_().f_46443_) return InteractionResult.SUCCESS;
            ItemStack filled = new ItemStack(ModItems.LARVA_BUCKET.get());
            // Store the entity state without its UUID, position and motion.
            CompoundTag data = new CompoundTag();
            // Captures the entity's saved state, including HoneyFed, so feeding progress travels
            // with the bucket. The three keys removed next are tied to this particular entity and
            // its location.
            m_20240_(data);
            data.m_128473_("UUID");
            data.m_128473_("Pos");
            data.m_128473_("Motion");
            filled.m_41784_().m_128365_("LarvaData", data);
            // A custom name is copied onto the bucket stack.
            if (m_8077_()) filled.m_41714_(m_7770_());
            player.m_21008_(hand, ItemUtils.m_41817_(held, player, filled, false));
            m_5496_(SoundEvents.f_11782_, 1.0F, 1.2F);
            // The larva is removed only after its state is on the item and the item is in the
            // player's hand.
            m_146870_();
            return InteractionResult.CONSUME;
        }

        // Honey feeding; the bottle is handed back outside creative mode.
        if (!held.m_150930_(Items.f_42787_)) {
            // Any held item other than the feeding item goes to the parent interaction.
            return super.m_6071_(player, hand);
        }
        if (m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        // With creative abilities, neither the item use nor the bottle return happens. Otherwise
        // one item is used up and a bottle goes to the inventory, or is dropped when it does not
        // fit.
        if (!player.m_150110_().f_35937_) {
            held.m_41774_(1);
            ItemStack bottle = new ItemStack(Items.f_42590_);
            if (!player.m_150109_().m_36054_(bottle)) {
                player.m_36176_(bottle, false);
            }
        }

        m_5496_(SoundEvents.f_11970_, 1.0F, 1.5F);
        // The cast holds because client-side worlds already returned above.
        ServerLevel level = (ServerLevel) m_9236_();
        level.m_8767_(ParticleTypes.f_123748_,
                m_20185_(), m_20186_() + 0.4, m_20189_(), 6, 0.3, 0.2, 0.3, 0.0);

        // The pre-increment counts this feeding first, so with HONEY_TO_GROW at 5 the fifth
        // feeding sets honeyFed to 5 and calls growUp. If growUp returns early, honeyFed stays at
        // or above 5 and every later feeding tries again.
        if (++honeyFed >= HONEY_TO_GROW) {
            growUp(level);
            ModAdvancements.award(player, "coming_of_age", "done");
        }
        return InteractionResult.CONSUME;
    }

    /** Replaces the larva with an adult Baabee at the same spot, keeping its custom name. */
    private void growUp(ServerLevel level) {
        // If the entity type yields no instance, the method returns and the larva is kept
        // unchanged.
        BaabeeEntity baabee = ModEntities.BAABEE.get().m_20615_(level);
        if (baabee == null) return;

        // Copies the position and both rotation values, so the adult appears in the same spot
        // facing the same way.
        baabee.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
        // The adult is initialized as a CONVERSION spawn, using the difficulty at its own block
        // position.
        baabee.m_6518_(level, level.m_6436_(baabee.m_20183_()),
                MobSpawnType.CONVERSION, null, null);
        // Name settings are copied only when the larva has a custom name.
        if (m_8077_()) {
            baabee.m_6593_(m_7770_());
            baabee.m_20340_(m_20151_());
        }
        baabee.m_21530_();
        level.m_7967_(baabee);
        level.m_8767_(ParticleTypes.f_123748_,
                m_20185_(), m_20186_() + 0.5, m_20189_(), 20, 0.5, 0.5, 0.5, 0.0);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12341_, SoundSource.NEUTRAL, 1.0F, 1.8F);
        // The larva is discarded only after the adult has been added to the level.
        m_146870_();
    }

    /**
     * Adds only HoneyFed to the parent's data. A tag without this key reads back as 0, so such a
     * larva starts unfed.
     */
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("HoneyFed", honeyFed); }
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); honeyFed = tag.m_128451_("HoneyFed"); }

    // ==================== Survival ====================

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Double damage from sources in this tag.
        if (source.m_269533_(DamageTypeTags.f_268745_)) {
            // For example, 3 incoming damage becomes 6 before the parent handles it.
            amount *= 2.0F;
        }
        return super.m_6469_(source, amount);
    }

    // Not slowed down by this block.
    @Override
    public void m_7601_(BlockState state, Vec3 motionMultiplier) {
        // For this one block the parent call is skipped, so no motion multiplier is applied. Every
        // other block goes through the parent as usual.
        if (state.m_60713_(Blocks.f_50033_)) return;
        super.m_7601_(state, motionMultiplier);
    }

    // SOUNDS
    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12470_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12468_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12467_; }
    /**
     * The step sound is played quietly, at volume 0.15, with a raised pitch.
     */
    @Override protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_11969_, 0.15F, 1.4F);
    }

    // ==================== Spitting ====================

    /** Spits a honey glob at a nearby visible player after a short wind-up, then starts fleeing.
     *  Creative and spectator players are ignored. */
    private class SpitGoal extends Goal {
        /**
         * Chosen in the start check and cleared after firing, so each activation fires at most one
         * glob.
         */
        @Nullable private Player target;
        /**
         * Set to 10 on start, and the glob is fired on the update that brings it to zero.
         */
        private int windUp;

        SpitGoal() {
            m_7021_(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Both countdowns must be zero. Because a spit sets both, spits end up at least 200
            // steps apart.
            if (spitCooldown > 0 || fleeTicks > 0) return false;
            target = m_9236_().m_45930_(BaabeeLarvaEntity.this, SPIT_RANGE);
            // A target must exist, must not be creative or spectator, and must pass the visibility
            // check from the larva.
            return target != null && !isIgnorable(target) && m_142582_(target);
        }

        @Override
        public void m_8056_() {
            windUp = 10;
        }

        @Override
        public boolean m_8045_() {
            // Runs while the target is alive and the wind-up is unfinished. Firing clears target
            // and leaves windUp at 0, which ends the goal.
            return target != null && target.m_6084_() && windUp > 0;
        }

        @Override
        public boolean m_183429_() {
            // Updating on every tick keeps the 10-step wind-up exact.
            return true;
        }

        @Override
        public void m_8037_() {
            if (target == null) return;
            m_21563_().m_24960_(target, 30.0F, 30.0F);
            // Because of the pre-decrement, with windUp at 10 the first nine updates only turn the
            // head and the tenth fires.
            if (--windUp > 0) return;

            // Aim at the target's middle, lifted with horizontal distance for the arc.
            HoneyGlobEntity glob = new HoneyGlobEntity(m_9236_(), BaabeeLarvaEntity.this, GLOB_DAMAGE);
            Vec3 from = m_146892_();
            glob.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
            double dx = target.m_20185_() - from.f_82479_;
            double dz = target.m_20189_() - from.f_82481_;
            // Example: a target offset by dx 6 and dz 8 is 10 blocks away horizontally. That adds
            // 1.5 to dy on top of the height difference to the target's mid-height.
            double dy = target.m_20227_(0.5) - from.f_82480_ + Math.sqrt(dx * dx + dz * dz) * 0.15;
            glob.m_6686_(dx, dy, dz, 1.0F, 4.0F);
            m_9236_().m_7967_(glob);
            m_5496_(SoundEvents.f_12098_, 1.0F, 1.4F);

            // Sets both timers, so the flee goal runs for 100 steps and no spit can start for 200.
            spitCooldown = SPIT_COOLDOWN;
            fleeTicks = FLEE_TICKS;
            target = null;
        }
    }
}
