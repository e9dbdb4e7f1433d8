/*
 * Defines a hostile mob that sits still as a container until it is used or hurt, then fights, and
 * later closes up again. Two synced values drive everything: the kind picks the sounds, and the
 * disguised flag gates the AI goals, pushing, collision and sounds. Interaction and damage both
 * lead into wake, which clears the flag and targets the waker. The per-tick update counts lost
 * ticks and measures distance, then calls settle, which sets the flag again and restores a snapped
 * yaw. Kind, flag, yaw and loot id are written to and read from the entity's tag, and on death the
 * mimic rolls either its stored loot table or one chosen by dimension.
 */
package com.allenia.goldswands.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * A container mimic.
 *
 * Disguised: stays still, won't turn, can't be pushed and drops any target.
 * Using it or hurting it wakes it up.
 *
 * Awake: hops toward its target and attacks, and once the target is lost
 * (or has run past the give-up range) it snaps shut and settles back into disguise.
 */
public class MimicEntity extends Monster {

    /**
     * Kind codes stored in the synced KIND value; loading clamps any saved number into
     * CHEST..SHULKER, and the sound switches treat any unmatched value like CHEST.
     */
    public static final int CHEST = 0;
    public final static int BARREL = 1;
    public final static int HIVE_CHEST = 2;
    public final static int SHULKER = 3;

    /**
     * Synced so both sides read the same kind and disguise state; the defaults registered in the
     * data definition override are CHEST and disguised.
     */
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.m_135353_(MimicEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DISGUISED =
            SynchedEntityData.m_135353_(MimicEntity.class, EntityDataSerializers.f_135035_);

    private static final double GIVE_UP_DISTANCE = 32.0D;
    /**
     * Counted in ticks: lostTicks reaches it after 100 ticks with no usable target, or with the
     * target out of sight.
     */
    private static final int GIVE_UP_LOST_TICKS = 100; // ~5s without a good target

    /**
     * Null until setup or a saved MimicLoot string sets it; on death a null value falls back to
     * fallbackLoot.
     */
    private ResourceLocation lootTable;
    private int lostTicks;
    /**
     * Always a multiple of 90 when set by setup or settle; a loaded value is used exactly as
     * saved.
     */
    private float disguiseYaw;

    public MimicEntity(EntityType<? extends MimicEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 10;
        m_21530_(); // never despawn
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 60.0D)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22284_, 4.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22278_, 0.5D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(KIND, CHEST);
        f_19804_.m_135372_(DISGUISED, true);
    }

    @Override
    protected void m_8099_() {
        // The attack and player-targeting goals refuse to start while disguised, and the melee
        // goal also stops continuing, so settling in the middle of a fight ends the attack.
        f_21345_.m_25352_(1, new LeapAtTargetGoal(this, 0.45F) {
            @Override
            public boolean m_8036_() {
                return !disguised() && super.m_8036_();
            }
        });
        f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2D, true) {
            @Override
            public boolean m_8036_() {
                return !disguised() && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return !disguised() && super.m_8045_();
            }
        });
        // Not gated by the disguise, but any target it sets while disguised is cleared by the
        // disguised branch of the next tick update.
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<Player>(this, Player.class, true) {
            @Override
            public boolean m_8036_() {
                return !disguised() && super.m_8036_();
            }
        });
    }

    /**
     * Sets the kind, loot table and facing of the mimic.
     */
    public void setup(int kind, ResourceLocation loot, float yaw) {
        // The yaw is snapped to a right angle: 100 becomes 90, and 136 becomes 180.
        f_19804_.m_135381_(KIND, kind);
        this.lootTable = loot;
        this.disguiseYaw = snap(yaw);
        holdStill();
    }

    public int kind() {
        return f_19804_.m_135370_(KIND);
    }

    public boolean disguised() {
        return f_19804_.m_135370_(DISGUISED);
    }

    /**
     * Rounds to the nearest multiple of 90; -45 gives -0.5, which Math.round rounds up to 0, so
     * the result is 0.
     */
    private static float snap(float yaw) {
        return Math.round(yaw / 90.0F) * 90.0F;
    }

    /**
     * Pins the yaw: body + previous ticks, so interpolation has nothing to lerp.
     */
    private void holdStill() {
        m_146922_(disguiseYaw);
        f_19859_ = disguiseYaw;
        f_20883_ = f_20884_ = disguiseYaw;
        f_20885_ = f_20886_ = disguiseYaw;
        // Pitch is zeroed as well, so the disguise never tilts.
        m_146926_(0.0F);
    }

    /**
     * The single transition point into the awake state, server side only.
     * Does nothing if the mimic is already awake. Targets the waker unless
     * it is a creative or spectator player.
     */
    private void wake(LivingEntity by) {
        if (!disguised() || m_9236_().m_5776_()) return;
        f_19804_.m_135381_(DISGUISED, false);
        // Restarts the give-up counter, because settle leaves it at 100 or more and the next tick
        // would otherwise close the mimic again at once.
        lostTicks = 0;
        if (by != null && !(by instanceof Player p && (p.m_7500_() || p.m_5833_()))) {
            m_6710_(by);
        }
        // Plays the kind-specific open sound, then a fixed second sound that is also used for
        // bites.
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                openSound(), SoundSource.HOSTILE, 1.0F, 0.6F);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11865_, SoundSource.HOSTILE, 1.0F, 0.7F);
        // Strikes right away if the waker is within reach.
        if (by != null && m_20280_(by) < 9.0D && m_5448_() == by) {
            m_7327_(by);
        }
    }

    /** Snaps shut and lies still, like it never moved. */
    private void settle() {
        // Target and navigation are cleared before re-snapping so it doesn't keep walking; the new
        // disguise yaw is where it faces now, rounded, so 200 becomes 180.
        f_19804_.m_135381_(DISGUISED, true);
        m_6710_(null);
        m_21573_().m_26573_();
        disguiseYaw = snap(m_146908_());
        holdStill();
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                closeSound(), SoundSource.HOSTILE, 0.8F, 0.8F);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // While disguised the interaction is always consumed: on the server a non-spectator user
        // wakes it, and the result is built from whether this is the client side.
        if (disguised()) {
            if (!m_9236_().m_5776_() && !player.m_5833_()) {
                wake(player); // checks disguised() itself, so no guard here
            }
            return InteractionResult.m_19078_(m_9236_().m_5776_());
        }
        // An awake mimic gets the normal interaction handling.
        return super.m_6071_(player, hand);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage is applied first, and only a living entity behind the source wakes it; damage
        // with no such entity leaves it disguised.
        boolean hurt = super.m_6469_(source, amount);
        if (disguised() && !m_9236_().m_5776_()) {
            if (source.m_7639_() instanceof LivingEntity by) {
                wake(by);
            }
        }
        return hurt;
    }

    @Override
    public void m_8107_() {
        // Runs every tick on both sides; the freeze is applied before the parent update, so that
        // update sees zeroed inputs.
        if (disguised()) {
            // Frozen in place: no movement, no turning, no target.
            holdStill();
            // Horizontal velocity is zeroed but vertical is kept, so a disguised mimic still
            // falls.
            m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
            f_20901_ = 0.0F;
            f_20902_ = 0.0F;
            f_20900_ = 0.0F;
            f_20899_ = false;
            if (!m_9236_().m_5776_() && m_5448_() != null) {
                m_6710_(null);
            }
        }
        super.m_8107_();
        // Everything below is the server-only awake logic.
        if (m_9236_().m_5776_() || disguised()) return;

        LivingEntity target = m_5448_();
        // A missing or dead target, or a creative or spectator player, counts as lost; for
        // example, after a target dies this branch runs each tick and settles the mimic on the
        // 100th.
        if (target == null || !target.m_6084_()
                || (target instanceof Player p && (p.m_7500_() || p.m_5833_()))) {
            m_6710_(null);
            if (++lostTicks >= GIVE_UP_LOST_TICKS) settle();
            return;
        }
        // Compares squared distances, 32 × 32 = 1024, so a target more than 32 blocks away makes
        // it settle at once, whatever the counter says.
        if (m_20280_(target) > GIVE_UP_DISTANCE * GIVE_UP_DISTANCE) {
            settle();
            return;
        }
        // Counts the ticks the target stays out of sight.
        lostTicks = m_142582_(target) ? 0 : lostTicks + 1;
        if (lostTicks >= GIVE_UP_LOST_TICKS) {
            settle();
            return;
        }
        // Hopping: every 8 ticks while grounded and moving.
        Vec3 motion = m_20184_();
        // The tick-count modulo limits hops to one tick in eight; horizontal speed is scaled by
        // 1.6 and vertical speed is set to 0.32, so motion (0.1, 0, 0.05) becomes (0.16, 0.32,
        // 0.08).
        if (m_20096_() && motion.m_165925_() > 0.001D && f_19797_ % 8 == 0) {
            m_20334_(motion.f_82479_ * 1.6D, 0.32D, motion.f_82481_ * 1.6D);
            // Hop pitch is randomised between 0.8 and 1.1.
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    hopSound(), SoundSource.HOSTILE, 0.4F, 0.8F + f_19796_.m_188501_() * 0.3F);
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        // The bite sound plays only when the parent reports a hit; wake also calls this for its
        // opening strike.
        boolean hit = super.m_7327_(target);
        if (hit) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11865_, SoundSource.HOSTILE, 0.9F, 0.9F);
        }
        return hit;
    }

    @Override
    public boolean m_142066_() {
        // Forced false while disguised, otherwise taken from the parent.
        return !disguised() && super.m_142066_();
    }

    @Override
    public boolean m_20067_() {
        // Forced true while disguised, otherwise taken from the parent.
        return disguised() || super.m_20067_();
    }

    // === Passivity: no pushing while disguised ===

    @Override
    public boolean m_5829_() {
        // Depends only on being alive, not on the disguise.
        return m_6084_();
    }

    @Override
    public boolean m_6094_() {
        return !disguised();
    }

    @Override
    public boolean m_6063_() {
        return !disguised();
    }

    @Override
    protected void m_7324_(Entity entity) {
        // Contact with other entities is ignored while disguised, so bumping into it does not move
        // it.
        if (!disguised()) super.m_7324_(entity);
    }

    @Override
    public boolean m_6785_(double distance) {
        // Always false, whatever the distance.
        return false;
    }

    @Override
    public boolean m_8028_() {
        return false;
    }

    /**
     * HIVE_CHEST plays the same event when opening and closing; unmatched kinds use the default
     * chest sounds.
     */
    private SoundEvent openSound() {
        return switch (kind()) {
            case BARREL -> SoundEvents.f_11725_;
            case HIVE_CHEST -> SoundEvents.f_11698_;
            case SHULKER -> SoundEvents.f_12409_;
            default -> SoundEvents.f_11749_;
        };
    }

    private SoundEvent closeSound() {
        return switch (kind()) {
            case BARREL -> SoundEvents.f_11724_;
            case HIVE_CHEST -> SoundEvents.f_11698_;
            case SHULKER -> SoundEvents.f_12408_;
            default -> SoundEvents.f_11747_;
        };
    }

    private SoundEvent hopSound() {
        // Only SHULKER has its own hop, hurt and death sounds; every other kind shares one set.
        return kind() == SHULKER ? SoundEvents.f_12417_ : SoundEvents.f_12638_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return kind() == SHULKER ? SoundEvents.f_12414_ : SoundEvents.f_12599_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return kind() == SHULKER ? SoundEvents.f_12413_ : SoundEvents.f_12601_;
    }

    @Override
    protected SoundEvent m_7515_() {
        return null; // a dumb box does not breathe
    }

    // No step sounds.
    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        // Parent drops come first; the extra roll happens only on a server level, using the stored
        // loot id when set and the dimension fallback otherwise.
        super.m_7472_(source, looting, recentlyHit);
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        ResourceLocation id = lootTable != null ? lootTable : fallbackLoot(serverLevel);
        LootTable table = serverLevel.m_7654_().m_278653_().m_278676_(id);
        // The origin is the mimic's position and the killer is the source's entity; a player
        // killer also adds one extra value taken from that player.
        LootParams.Builder params = new LootParams.Builder(serverLevel)
                .m_287286_(LootContextParams.f_81460_, m_20182_())
                .m_287289_(LootContextParams.f_81455_, source.m_7639_());
        if (source.m_7639_() instanceof Player player) {
            params.m_287239_(player.m_36336_());
        }
        for (ItemStack stack : table.m_287195_(params.m_287235_(LootContextParamSets.f_81411_))) {
            m_19983_(stack);
        }
    }

    /**
     * Used when the mimic carries no loot table reference — decided from
     * the dimension.
     */
    public static ResourceLocation fallbackLoot(ServerLevel level) {
        // Dimension keys are compared by identity: two specific dimensions get the end city and
        // nether bridge chest tables, and every other one, custom ones included, gets the dungeon
        // table.
        ResourceKey<Level> dimension = level.m_46472_();
        if (dimension == Level.f_46430_) {
            return new ResourceLocation("minecraft", "chests/end_city_treasure");
        }
        if (dimension == Level.f_46429_) {
            return new ResourceLocation("minecraft", "chests/nether_bridge");
        }
        return new ResourceLocation("minecraft", "chests/simple_dungeon");
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("MimicKind", kind());
        tag.m_128379_("MimicDisguised", disguised());
        tag.m_128350_("MimicYaw", disguiseYaw);
        // The loot id is written only when set, so a mimic without one falls back to the dimension
        // again after reloading.
        if (lootTable != null) tag.m_128359_("MimicLoot", lootTable.toString());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Kind is clamped, so a saved 7 loads as SHULKER and -1 as CHEST.
        f_19804_.m_135381_(KIND, Mth.m_14045_(tag.m_128451_("MimicKind"), CHEST, SHULKER));
        // A tag without the disguise key loads disguised.
        f_19804_.m_135381_(DISGUISED, !tag.m_128441_("MimicDisguised") || tag.m_128471_("MimicDisguised"));
        // A missing yaw reads as 0; it takes effect through holdStill on the next disguised tick.
        disguiseYaw = tag.m_128457_("MimicYaw");
        lootTable = tag.m_128441_("MimicLoot") ? ResourceLocation.m_135820_(tag.m_128461_("MimicLoot")) : null;
    }
}
