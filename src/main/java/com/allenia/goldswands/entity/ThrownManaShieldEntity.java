/*
 * Runs a thrown shield that flies out, turns back toward its owner and ends by handing its item
 * stack to someone. The tick method drives two phases: it flies outbound until the range limit,
 * the lifetime limit, a block or an unbreakable earth-tunnel block calls startReturning, and then
 * it homes on the owner, with a stuck counter as a fallback. Rune strings read from the carried
 * stack choose the trail particle, the extra effects on a hit and, for "earth", block tunnelling
 * whose budget is manaUsed. shieldItem is the one stack this entity holds. Hand-offs go through
 * m_7941_, and only the sculk repair writes back into the field.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.items.ManaIngrainedShieldEvents;
import com.allenia.goldswands.items.ManaIngrainedShieldItem;
import com.allenia.goldswands.spells.SpellKillCredit;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ThrownManaShieldEntity extends AbstractArrow {
    private static final float SHOOT_POWER = 2.5F;
    private static final double RETURN_SPEED = 1.5D;
    private static final int MAX_LIFETIME_TICKS = 400;
    private static final double MAX_RANGE = 120.0D;
    /**
     * Equals 14400, so the range check compares squared distances without a square root.
     */
    private static final double MAX_RANGE_SQR = MAX_RANGE * MAX_RANGE;
    private ItemStack shieldItem = ItemStack.f_41583_;
    private int manaUsed = 0;
    /**
     * Whole-number hit damage: half of manaUsed with integer division, so 25 mana gives 12.
     */
    private int damage = 0;
    /**
     * Flipped to true only through startReturning, which guards against a repeat; only loading
     * saved data can set it back to false.
     */
    private boolean returning = false;
    private int aliveTicks = 0;
    private int stuckTicks = 0;
    /**
     * Starts at Double.MAX_VALUE so the first stuck check always counts as progress and records a
     * real distance.
     */
    private double lastDistanceSqrToOwner = Double.MAX_VALUE;
    /**
     * Sum of velocity lengths over the calls spent tunnelling, compared with manaUsed, so mana
     * also serves as the tunnelling distance budget.
     */
    private double tunnelDistanceTraveled = 0.0D;
    /**
     * Entity ids already struck in the current direction; startReturning clears it, so a target
     * can be hit once going out and once coming back.
     */
    private final IntOpenHashSet hitThisPass = new IntOpenHashSet();
    private static final int STUCK_TICKS_THRESHOLD = 20;

    public ThrownManaShieldEntity(EntityType<? extends ThrownManaShieldEntity> type, Level level) {
        super(type, level);
    }

    public ThrownManaShieldEntity(Level level, LivingEntity owner, ItemStack shieldItem, int manaUsed) {
        super(ModEntities.THROWN_MANA_SHIELD.get(), owner, level);
        this.shieldItem = shieldItem.m_41777_();
        this.manaUsed = manaUsed;
        this.damage = manaUsed / 2;
        this.m_20242_(true);
        this.m_36767_((byte) 0x64);
    }

    /**
     * Order matters. Owner-death handling comes first, then the checks for the current phase, then
     * earth tunnelling before super.m_8119_ so the blocks in the swept box are gone before the
     * superclass call. Last comes the f_36703_ reset, which turns a flag left by the superclass
     * call into the start of the return.
     */
    public void m_8119_() {
        ++this.aliveTicks;
        Entity owner = this.m_19749_();

        // A dead owner ends the flight at once: a Player owner gets the stack stashed for respawn
        // through ManaIngrainedShieldEvents, and any other owner gets it through m_5552_. Item
        // hand-offs run only when m_5776_ is false, while m_146870_ runs on both sides.
        if (owner != null && !owner.m_6084_()) {
            if (!this.m_9236_().m_5776_()) {
                if (owner instanceof Player player) {
                    ManaIngrainedShieldEvents.stashForRespawnReturn(player, this.m_7941_());
                } else {
                    this.m_5552_(this.m_7941_(), 0.1F);
                }
            }
            this.m_146870_();
            return;
        }

        if (this.returning) {
            // A returning shield with no owner, or one past 400 calls, hands its stack to m_5552_
            // instead of homing.
            if (owner == null || this.aliveTicks > MAX_LIFETIME_TICKS) {
                if (!this.m_9236_().m_5776_()) {
                    this.m_5552_(this.m_7941_(), 0.1F);
                }
                this.m_146870_();
                return;
            }

            // True means the stuck check has already handed the stack off, so this call must stop
            // here.
            if (!this.m_9236_().m_5776_()) {
                if (this.checkStuckAndMaybeReturn(owner)) {
                    return;
                }
            }

            // Velocity is reset toward the owner on every call, so the shield keeps tracking an
            // owner who moves.
            this.updateHomingVelocity(owner);
        } else {
            if (this.aliveTicks > MAX_LIFETIME_TICKS) {
                if (!this.m_9236_().m_5776_()) {
                    this.m_5552_(this.m_7941_(), 0.1F);
                }
                this.m_146870_();
                return;
            }
            // Outbound only: past 120 blocks from the owner the shield turns back. A null owner
            // never trips this check and is left to the lifetime cap.
            if (owner != null && this.m_20182_().m_82557_(owner.m_20182_()) > MAX_RANGE_SQR) {
                this.startReturning();
            }
        }

        if (!this.m_9236_().m_5776_() && this.m_9236_() instanceof ServerLevel serverLevel) {
            // Tunnelling runs only outbound, with the earth rune, while the distance travelled is
            // below manaUsed; e.g. manaUsed 30 at a velocity length of 3 per call allows about 10
            // calls.
            if (this.hasEarthTunnelBudget()) {
                boolean hitUnbreakable = this.clearEarthTunnelPath(serverLevel);
                // Any block in the swept box with negative hardness turns the shield back; the
                // distance grows only on calls where every block was cleared.
                if (hitUnbreakable) {
                    this.startReturning();
                } else {
                    this.tunnelDistanceTraveled += this.m_20184_().m_82553_();
                }
            }
        }

        super.m_8119_();
        this.spawnRuneTrailParticle();
        if (this.f_36703_) {
            this.f_36703_ = false;
            this.startReturning();
        }
    }

    /**
     * Counts consecutive calls in which the squared distance to the owner did not shrink by more
     * than 0.01, and any real progress resets the count. At 20 such calls a Player owner gets the
     * stack directly, other owners get it through m_5552_, and true tells the caller to stop. E.g.
     * a shield pinned behind a wall at squared distance 25.0 increments stuckTicks on each call
     * and hands off on the 20th.
     */
    private boolean checkStuckAndMaybeReturn(Entity owner) {
        double distSqr = this.m_20182_().m_82557_(owner.m_20182_());
        if (distSqr < this.lastDistanceSqrToOwner - 0.01D) {
            this.lastDistanceSqrToOwner = distSqr;
            this.stuckTicks = 0;
            return false;
        }
        // Math.min keeps the closest distance seen, so moving away and back again does not count
        // as progress until the shield beats that closest point.
        this.lastDistanceSqrToOwner = Math.min(this.lastDistanceSqrToOwner, distSqr);
        ++this.stuckTicks;
        if (this.stuckTicks >= STUCK_TICKS_THRESHOLD) {
            if (owner instanceof Player player) {
                this.returnItemToOwner(player);
            } else {
                this.m_5552_(this.m_7941_(), 0.1F);
                this.m_146870_();
            }
            return true;
        }
        return false;
    }

    /**
     * The off hand is used only when m_21206_ reports it empty. Otherwise m_36054_ is tried, and
     * m_36176_ runs only when that returns false. The sound and m_146870_ follow in every case.
     */
    private void returnItemToOwner(Player player) {
        ItemStack returnStack = this.m_7941_();
        if (player.m_21206_().m_41619_()) {
            player.m_21008_(InteractionHand.OFF_HAND, returnStack);
        } else if (!player.m_150109_().m_36054_(returnStack)) {
            player.m_36176_(returnStack, false);
        }
        this.m_5496_(SoundEvents.f_12516_, 1.0F, 1.0F);
        this.m_146870_();
    }

    private boolean hasEarthTunnelBudget() {
        return !this.returning
                && "earth".equals(ManaIngrainedShieldItem.getAppliedRune(this.shieldItem))
                && this.tunnelDistanceTraveled < this.manaUsed;
    }

    /**
     * The early return keeps the sound and the clearing of hitThisPass from repeating when several
     * triggers fire in one flight. Homing starts at once only when the owner exists and passes
     * m_6084_; otherwise the owner checks in the tick handle it.
     */
    private void startReturning() {
        if (this.returning) {
            return;
        }
        this.returning = true;
        this.hitThisPass.clear();
        this.m_5496_(SoundEvents.f_12346_, 1.0F, 1.2F);
        Entity owner = this.m_19749_();
        if (owner != null && owner.m_6084_()) {
            this.updateHomingVelocity(owner);
        }
    }

    /**
     * Server only: a null rune, or a rune string not listed below, emits nothing. Otherwise one
     * particle is sent per call at the shield's position, with a spread of 0.02.
     */
    private void spawnRuneTrailParticle() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        String rune = ManaIngrainedShieldItem.getAppliedRune(this.shieldItem);
        if (rune == null) {
            return;
        }
        SimpleParticleType trailParticle = null;
        if ("fire".equals(rune)) {
            trailParticle = ParticleTypes.f_123744_;
        } else if ("lightning".equals(rune)) {
            trailParticle = ParticleTypes.f_175830_;
        } else if ("water".equals(rune)) {
            trailParticle = ParticleTypes.f_175821_;
        } else if ("sculk".equals(rune)) {
            trailParticle = ParticleTypes.f_235900_;
        } else if ("soul".equals(rune)) {
            trailParticle = ParticleTypes.f_123745_;
        } else if ("earth".equals(rune)) {
            trailParticle = ParticleTypes.f_123797_;
        }

        var particle = trailParticle;
        if (particle == null) {
            return;
        }

        serverLevel.m_8767_(
                particle,
                this.m_20185_(),
                this.m_20186_(),
                this.m_20189_(),
                1,
                0.02D,
                0.02D,
                0.02D,
                0.0D
        );
    }

    /**
     * Aims at the owner's m_146892_ point, normalises, and scales to a fixed 1.5 whatever the
     * distance; e.g. an owner 10 blocks away along x gives a velocity of (1.5, 0, 0).
     */
    private void updateHomingVelocity(Entity owner) {
        Vec3 targetPos = owner.m_146892_();
        Vec3 currentPos = this.m_20182_();
        Vec3 toOwner = targetPos.m_82546_(currentPos);
        Vec3 velocity = toOwner.m_82541_().m_82490_(RETURN_SPEED);
        this.m_20256_(velocity);
    }

    /**
     * Adds two exclusions to the superclass test: the owner, and any entity whose id is already in
     * hitThisPass.
     */
    protected boolean m_5603_(Entity entity) {
        return super.m_5603_(entity)
            && entity != this.m_19749_()
            && !this.hitThisPass.contains(entity.m_19879_());
    }

    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        // Recorded before damage, so even a hit that m_6469_ rejects is not retried during this
        // pass.
        this.hitThisPass.add(target.m_19879_());
        Entity owner = this.m_19749_();

        // Uses the shield itself as the attributed entity when there is no owner.
        DamageSource source = this.m_269291_().m_269390_(this, owner != null ? owner : this);
        int dmg = this.damage;
        String rune = ManaIngrainedShieldItem.getAppliedRune(this.shieldItem);

        // Soul multipliers: a WitherBoss takes 1.5x rounded, so 12 becomes 18, and other targets
        // of MobType f_21641_ take 2x. The WitherBoss test comes first, so a WitherBoss never also
        // gets the 2x.
        if ("soul".equals(rune) && target instanceof LivingEntity livingTarget) {
            if (livingTarget instanceof WitherBoss) {
                dmg = Math.round(dmg * 1.5F);
            } else if (livingTarget.m_6336_() == MobType.f_21641_) {
                dmg *= 2;
            }
        }

        // Water rune is stronger against Wildfires.
        if ("water".equals(rune) && target instanceof WildfireEntity) {
            dmg *= 2;
        }

        boolean dealt = target.m_6469_(source, dmg);
        this.m_5496_(SoundEvents.f_12514_, 1.0F, 1.0F);

        // Rune side effects follow only damage that m_6469_ accepted.
        if (dealt && rune != null) {
            if ("fire".equals(rune)) {
                target.m_20254_(8);
            } else if ("lightning".equals(rune)) {
                // The bolt is placed at the target's position and passed with the owner to
                // SpellKillCredit before it is added to the level.
                LightningBolt lightning = EntityType.f_20465_.m_20615_(this.m_9236_());
                if (lightning != null) {
                    lightning.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                    SpellKillCredit.setBoltCause(lightning, this.m_19749_());
                    this.m_9236_().m_7967_(lightning);
                }
            } else if ("water".equals(rune) && target instanceof LivingEntity livingTarget) {
                boolean boss = isBoss(target);
                // Targets that isBoss accepts get 40 ticks; everything else gets 300 ticks.
                int ticks = boss ? 20 * 2 : 20 * 15;
                // Freeze = Slowness + Jump Boost (negative)
                ModEffectStacking.grant(livingTarget, "mana_shield_water_rune_freeze_slowness", new MobEffectInstance(MobEffects.f_19597_, ticks, 10));
                ModEffectStacking.grant(livingTarget, "mana_shield_water_rune_freeze_jump_boost", new MobEffectInstance(MobEffects.f_19603_, ticks, -10));
            } else if ("sculk".equals(rune)) {
                // Sculk replenishes its own durability by 50% of damage dealt.
                int repairAmount = Math.round(dmg * 0.5F);
                if (repairAmount > 0) {
                    int newDamage = Math.max(0, this.shieldItem.m_41773_() - repairAmount);
                    this.shieldItem.m_41721_(newDamage);
                }
            }
        }
    }

    /**
     * Used only for the water rune's duration: it covers the four named types plus anything
     * implementing IGoldsWandsBoss.
     */
    private static boolean isBoss(Entity entity) {
        return entity instanceof WitherBoss
                || entity instanceof ElderGuardian
                || entity instanceof Warden
                || entity instanceof EnderDragon
                || entity instanceof IGoldsWandsBoss;
    }

    /**
     * Earth tunnelling gets the first chance: if the struck block is cleared, the shield keeps
     * flying. Otherwise an outbound shield snaps to the hit point and turns back, and a shield
     * already returning keeps homing because startReturning returns early. super.m_8060_ is never
     * called, so the superclass handling of block hits does not run.
     */
    protected void m_8060_(BlockHitResult result) {
        if (this.m_9236_() instanceof ServerLevel serverLevel && this.hasEarthTunnelBudget()) {
            if (this.destroySingleBlockLikeSilkTouch(serverLevel, result.m_82425_())) {
                return;
            }
        }

        boolean wasReturning = this.returning;
        if (!wasReturning) {
            Vec3 hitPos = result.m_82450_();
            this.m_20343_(hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_);
        }
        this.startReturning();
    }

    /**
     * Grows the bounding box by 0.3 and stretches it along the velocity to cover this call's path,
     * then tries every block position inside. It keeps going after an unbreakable block, so
     * breakable blocks beside it are still removed.
     */
    private boolean clearEarthTunnelPath(ServerLevel serverLevel) {
        AABB sweptBox = this.m_20191_().m_82400_(0.3D).m_82369_(this.m_20184_());
        BlockPos min = BlockPos.m_274561_(sweptBox.f_82288_, sweptBox.f_82289_, sweptBox.f_82290_);
        BlockPos max = BlockPos.m_274561_(sweptBox.f_82291_, sweptBox.f_82292_, sweptBox.f_82293_);
        boolean hitUnbreakable = false;

        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            if (!this.destroySingleBlockLikeSilkTouch(serverLevel, pos.m_7949_())) {
                hitUnbreakable = true;
            }
        }

        return hitUnbreakable;
    }

    /**
     * Returns true when the position no longer blocks: states that pass m_60795_ need nothing
     * done, and negative hardness from m_60800_ leaves the block and returns false. Drops are
     * worked out with fakeSilkTouchTool and a null entity, and m_7471_ is then called with false.
     */
    private boolean destroySingleBlockLikeSilkTouch(ServerLevel serverLevel, BlockPos pos) {
        BlockState state = serverLevel.m_8055_(pos);
        if (state.m_60795_()) {
            return true;
        }

        if (state.m_60800_(serverLevel, pos) < 0.0F) {
            return false;
        }

        ItemStack fakeSilkTouchTool = new ItemStack(Items.f_42395_);
        fakeSilkTouchTool.m_41663_(Enchantments.f_44985_, 1);
        Block.dropResources(
                state,
                serverLevel,
                pos,
                serverLevel.m_7702_(pos),
                null,
                fakeSilkTouchTool,
                false
        );
        serverLevel.m_7471_(pos, false);
        return true;
    }

    /**
     * Only a returning shield can be picked up, only by a player that m_150171_ accepts, and the
     * hand-off happens only when m_5776_ is false.
     */
    public void m_6123_(Player player) {
        if (!this.returning || !this.m_150171_(player)) {
            return;
        }
        if (!this.m_9236_().m_5776_()) {
            this.returnItemToOwner(player);
        }
    }

    protected SoundEvent m_7239_() {
        return SoundEvents.f_12346_;
    }

    protected float m_6882_() {
        return 1.0F;
    }

    /**
     * Every hand-off in this class, on death, timeout, stuck or pickup, takes its stack from here.
     */
    protected ItemStack m_7941_() {
        return this.shieldItem.m_41777_();
    }

    /**
     * Only the stack, damage, manaUsed and returning are saved. aliveTicks, the stuck tracking,
     * the tunnel distance and hitThisPass start from their defaults after loading.
     */
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("ShieldItem", this.shieldItem.m_41739_(new CompoundTag()));
        tag.m_128405_("ShieldDamage", this.damage);
        tag.m_128405_("ShieldManaUsed", this.manaUsed);
        tag.m_128379_("Returning", this.returning);
    }

    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without ShieldItem keeps the current stack, and missing number keys read as 0 or
        // false.
        if (tag.m_128441_("ShieldItem")) {
            this.shieldItem = ItemStack.m_41712_(tag.m_128469_("ShieldItem"));
        }
        this.damage = tag.m_128451_("ShieldDamage");
        this.manaUsed = tag.m_128451_("ShieldManaUsed");
        this.returning = tag.m_128471_("Returning");
    }

}
