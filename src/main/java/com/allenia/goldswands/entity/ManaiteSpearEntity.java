/*
 * Throws a spear that sticks in a mob or block, drags its thrower toward it each server tick while
 * charging mana, and gives the spear back when the thrower arrives. The tick method has three
 * branches: a stuck spear on the client hands off to ManaiteSpearClientPull, a stuck spear on the
 * server runs tickPull, and a spear still in flight keeps its chunk loaded and counts toward a
 * timeout before the normal arrow tick. tickPull ends in one of three ways: succeed, fail, or
 * dropping the item when the owner is gone. Both succeed and fail restore the owner's gravity and
 * clear PULLING_TAG. The stuck state and mob ID are mirrored into synced data for the client. The
 * mob is saved by UUID because its runtime ID does not survive a reload.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.client.ManaiteSpearClientPull;
import com.allenia.goldswands.mana.ManaEvents;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fml.DistExecutor;

/**
 * The Manaite Spear projectile. Once it sticks in a mob or a block it pulls its owner
 * toward it, draining mana while pulling, and returns to the owner on arrival.
 */
public class ManaiteSpearEntity extends AbstractArrow {

    /**
     * Synced copy of stuck; the client branch of the tick reads this because the stuck field is
     * only ever set on the server.
     */
    private static final EntityDataAccessor<Boolean> DATA_STUCK = SynchedEntityData.m_135353_(ManaiteSpearEntity.class, EntityDataSerializers.f_135035_);
    /** ID of the mob the spear is stuck in (-1 = none). Synced so the client can follow it. */
    private static final EntityDataAccessor<Integer> DATA_STUCK_ENTITY = SynchedEntityData.m_135353_(ManaiteSpearEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Upper bound on one server-side pull step; the last step is shortened to the remaining
     * distance so the player does not overshoot.
     */
    public static final double PULL_SPEED = 2.5D;
    /**
     * Once the player is this close to the target, tickPull calls succeed instead of charging
     * mana.
     */
    public static final double ARRIVE_DISTANCE = 1.0D;
    /** One mana point is spent every this many ticks while pulling. */
    private static final int TICKS_PER_MANA = 4;
    /** Extra durability a failed return strips off the spear. */
    private static final int FAIL_EXTRA_DAMAGE = 30;
    /** Fraction of the stuck mob's height that the pull aims at. */
    public static final double FOLLOW_HEIGHT_FRACTION = 0.5D;

    /**
     * The stack held by the spear; empty until the thrower constructor or a loaded tag sets it,
     * and fail writes extra damage into it.
     */
    private ItemStack spearItem = ItemStack.f_41583_;
    private boolean stuck = false;
    /** -1 = no / lost entity, otherwise the stuck mob's entity ID. */
    private int stuckEntityId = -1;
    /** Stable UUID of the stuck mob — survives chunk reload where the rebuilt runtime ID changes. */
    private UUID stuckEntityUuid = null;
    /** Player NBT key for the cross-session pull flag. */
    public static final String PULLING_TAG = "GoldswandsManaiteSpearPull";

    /**
     * Ticks counted toward the next mana charge; saved so a reload does not restart the interval.
     */
    private int manaTickCounter = 0;
    /** Total mana spent during the current pull — decides the Loyalty failure-return fraction. */
    private int manaSpentThisPull = 0;

    /** Total tracked-flight ticks before the spear auto-returns (safety — stops an off-screen spear living forever). */
    private static final int NO_CONTACT_TIMEOUT_TICKS = 1200;

    /** Ticks spent in tracked flight. */
    private int flightTicks = 0;

    /**
     * Type-only constructor: spearItem stays empty here until a saved tag supplies it.
     */
    public ManaiteSpearEntity(EntityType<? extends ManaiteSpearEntity> type, Level world) {
        super(type, world);
    }

    /**
     * Throw constructor: the superclass records the thrower as owner, and the given stack becomes
     * the spear item.
     */
    public ManaiteSpearEntity(Level world, LivingEntity thrower, ItemStack spearItem) {
        super(ModEntities.MANAITE_SPEAR.get(), thrower, world);
        this.spearItem = spearItem.m_41777_();
        // No gravity: the spear flies in a straight line.
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        // Registers both synced values with defaults (not stuck, no mob) so later reads and writes
        // always find them defined.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_STUCK, false);
        this.f_19804_.m_135372_(DATA_STUCK_ENTITY, -1);
    }

    /** The stuck mob's entity ID as last synced (-1 = none). */
    public int syncedStuckEntityId() {
        // Reads the synced value, so on the client this is the last server update, not the
        // server-only stuckEntityId.
        return this.f_19804_.m_135370_(DATA_STUCK_ENTITY);
    }

    private void syncStuck() {
        // Called after every server-side change to stuck or stuckEntityId, so the client pull
        // follows the same mob.
        this.f_19804_.m_135381_(DATA_STUCK, this.stuck);
        this.f_19804_.m_135381_(DATA_STUCK_ENTITY, this.stuckEntityId);
    }

    @Override
    public void m_8119_() {
        // Client with a stuck spear: the pull is driven by ManaiteSpearClientPull and the normal
        // arrow tick is skipped entirely.
        if (this.m_9236_().m_5776_() && this.f_19804_.m_135370_(DATA_STUCK)) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ManaiteSpearClientPull.tick(this));
            return;
        }
        // Once stuck, the spear no longer moves itself; it only pulls.
        if (this.stuck) {
            this.tickPull();
            return;
        }

        // Tracked flight (server) — load the chunk the spear is flying through so it
        // doesn't stall when it flies far from the player.
        if (!this.m_9236_().m_5776_()) {
            // Floor then shift right by 4 gives the chunk coordinate, e.g. x = 37.5 floors to 37,
            // and 37 >> 4 = 2.
            int cx = Mth.m_14107_(this.m_20185_()) >> 4;
            int cz = Mth.m_14107_(this.m_20189_()) >> 4;
            if (!this.m_9236_().m_7232_(cx, cz)) {
                this.m_9236_().m_6325_(cx, cz);
            }
            // Safety: a spear flying too long is returned to the player instead of
            // living forever.
            if (++this.flightTicks > NO_CONTACT_TIMEOUT_TICKS) {
                this.timeoutReturn();
                return;
            }
        }
        super.m_8119_();
    }

    /** Long-flight safety: return the spear instead of letting it live forever offscreen. */
    private void timeoutReturn() {
        // A player owner gets the spear into their inventory, or dropped from the player when it
        // does not fit; any other owner leaves the item dropped where the spear is.
        Entity owner = this.m_19749_();
        if (owner instanceof Player player) {
            ItemStack ret = this.spearItem.m_41777_();
            if (!player.m_150109_().m_36054_(ret)) player.m_36176_(ret, false);
            this.m_5496_(SoundEvents.f_12019_, 1.0F, 1.0F);
        } else {
            this.m_5552_(this.spearItem.m_41777_(), 0.1F);
        }
        this.m_146870_();
    }

    // Cumulative distance the owner has been pulled — drives the "first_class_flyer"
    // advancement, awarded server-side.
    private double pullDistance = 0D;
    /**
     * Player position at the previous pull tick; null before the first pull tick, so that tick
     * only sets the baseline.
     */
    private Vec3 lastPullPos = null;
    /**
     * Once the summed pull distance reaches this, the advancement is awarded on every following
     * pull tick.
     */
    private static final double FIRST_CLASS_DISTANCE = 420.0D;

    /** Server-side pull tick. */
    private void tickPull() {
        // The client side of the pull runs through ManaiteSpearClientPull; this method acts only
        // on the server.
        if (this.m_9236_().m_5776_()) return;
        Entity owner = this.m_19749_();
        if (!(owner instanceof Player player) || !player.m_6084_()) {
            // Thrower gone: drop the spear.
            this.m_5552_(this.spearItem.m_41777_(), 0.1F);
            this.m_146870_();
            return;
        }

        // Reset fall state while pulling so no fall damage builds up.
        player.f_19789_ = 0.0F;
        // Distance flown for "first_class_flyer" — awarded server-side, so the client
        // can't forge it.
        if (this.lastPullPos != null) {
            // Adds the distance moved since the last tick; e.g. at 2.5 per tick the total reaches
            // 420 after 168 ticks.
            this.pullDistance += player.m_20182_().m_82554_(this.lastPullPos);
            if (this.pullDistance >= FIRST_CLASS_DISTANCE) {
                ModAdvancements.award(player, "first_class_flyer", "flew_far");
            }
        }
        this.lastPullPos = player.m_20182_();

        // Disable the player's gravity and flag the pull on the player so it can be undone later.
        player.m_20242_(true);
        // The flag lives on the player, not the spear, so the removal hook and
        // ManaiteSpearPullEvents can still restore gravity if the pull ends abnormally.
        player.getPersistentData().m_128379_(PULLING_TAG, true);

        // Seek midway up the stuck mob's body.
        Vec3 target = this.m_20182_();
        // A deserialized spear keeps its stuck mob by UUID, not runtime ID (which is
        // rebuilt when the chunk reloads). Re-resolve it by UUID.
        if (this.stuckEntityId < 0 && this.stuckEntityUuid != null && this.m_9236_() instanceof ServerLevel sl) {
            // Tried only while the ID is unresolved; if the mob is not loaded yet, the target
            // stays at the spear's own position for this tick.
            Entity byUuid = sl.m_8791_(this.stuckEntityUuid);
            if (byUuid != null) {
                this.stuckEntityId = byUuid.m_19879_();
                syncStuck(); // re-sync so the client follows the re-acquired mob
            }
        }
        if (this.stuckEntityId >= 0) {
            Entity stuckMob = this.m_9236_().m_6815_(this.stuckEntityId);
            // A missing or dead mob leaves the target at the spear's position, so the pull still
            // finishes where the mob last was.
            if (stuckMob != null && stuckMob.m_6084_()) {
                target = stuckMob.m_20182_().m_82520_(0.0, stuckMob.m_20206_() * FOLLOW_HEIGHT_FRACTION, 0.0);
                // Keeps the spear on the mob so the target is correct even after the mob later
                // disappears.
                this.m_20343_(target.f_82479_, target.f_82480_, target.f_82481_);
            }
        }
        Vec3 toTarget = target.m_82546_(player.m_20182_());
        double dist = toTarget.m_82553_();

        // Checked before the mana charge, so the arriving tick costs nothing.
        if (dist <= ARRIVE_DISTANCE) {
            this.succeed(player);
            return;
        }

        // Mana drain: one point every TICKS_PER_MANA ticks; running out fails the pull.
        if (++this.manaTickCounter >= TICKS_PER_MANA) {
            this.manaTickCounter = 0;
            if (!ManaEvents.hasMana(player, 1)) {
                this.fail(player);
                return;
            }
            ManaEvents.useMana(player, 1);
            this.manaSpentThisPull++;
        }

        // Server-side velocity only for players without a client connection (or fake
        // players); connected players are moved by their client.
        if (!(player instanceof ServerPlayer sp) || sp.f_8906_ == null || player instanceof FakePlayer) {
            // e.g. 6.0 away gives a step of 2.5; 1.2 away gives a step of 1.2, which lands on the
            // target so the next tick succeeds.
            double step = Math.min(PULL_SPEED, dist);
            player.m_20256_(toTarget.m_82541_().m_82490_(step));
            player.f_19812_ = true;
        }
    }

    /**
     * Ends the pull without extra damage: motion, fall state, gravity and PULLING_TAG are reset
     * before the item is handed back, then the spear is removed.
     */
    private void succeed(Player player) {
        // Clear motion and reset fall state so the arriving player does not take fall damage.
        player.m_20256_(Vec3.f_82478_);
        player.f_19812_ = true;
        player.f_19789_ = 0.0F;
        player.m_20242_(false);
        player.getPersistentData().m_128473_(PULLING_TAG);
        // Success — the spear is returned at its current durability.
        ItemStack ret = this.spearItem.m_41777_();
        if (!player.m_150109_().m_36054_(ret)) {
            player.m_36176_(ret, false);
        }
        this.m_5496_(SoundEvents.f_12019_, 1.0F, 1.0F);
        this.m_146870_();
    }

    /**
     * Reached when a mana charge finds less than one point. It resets the player like succeed,
     * then adds 30 damage. e.g. damage 200 of 250 becomes 230 and the spear survives, while 230
     * becomes 260 ≥ 250 and the spear breaks with no item and no refund.
     */
    private void fail(Player player) {
        player.m_20256_(Vec3.f_82478_);
        player.f_19812_ = true;
        player.f_19789_ = 0.0F;
        player.m_20242_(false);
        player.getPersistentData().m_128473_(PULLING_TAG);

        // Failed return: the spear takes FAIL_EXTRA_DAMAGE extra durability damage and
        // breaks if that would use it up.
        int newDmg = this.spearItem.m_41773_() + FAIL_EXTRA_DAMAGE;
        if (newDmg >= this.spearItem.m_41776_()) {
            this.m_5496_(SoundEvents.f_12018_, 1.0F, 1.0F);
            this.m_146870_();
            return;
        }
        this.spearItem.m_41721_(newDmg);

        // Only with Loyalty does the spear go back to the player's inventory; without it the
        // damaged item is dropped where the spear is.
        int loyalty = EnchantmentHelper.m_44843_(Enchantments.f_44955_, this.spearItem);
        if (loyalty > 0) {
            ItemStack ret = this.spearItem.m_41777_();
            if (!player.m_150109_().m_36054_(ret)) {
                player.m_36176_(ret, false);
            }
            // Loyalty mana refund: level 2 returns a quarter of the mana spent,
            // level 3 and above a third (rounded).
            if (loyalty == 2) {
                // e.g. 10 mana spent: level 2 refunds 10/4 = 2.5, rounded to 3; level 3 refunds
                // 10/3 ≈ 3.33, rounded to 3. Level 1 returns the item but refunds nothing.
                ManaEvents.addMana(player, Math.round((float) manaSpentThisPull / 4));
            } else if (loyalty >= 3) {
                ManaEvents.addMana(player, Math.round((float) manaSpentThisPull / 3));
            }
            this.m_5496_(SoundEvents.f_12019_, 1.0F, 1.0F);
        } else {
            this.m_5552_(this.spearItem.m_41777_(), 0.0F);
        }
        this.m_146870_();
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Safety net: if the spear is removed while still pulling a player, clear the
        // persistent flag and restore gravity so the player is never stranded flying.
        if (!this.m_9236_().f_46443_ && this.m_19749_() instanceof Player p
                && p.getPersistentData().m_128471_(PULLING_TAG)) {
            // Acts only while the flag is set, so removal after succeed or fail, which already
            // cleared it, changes nothing here.
            p.m_20242_(false);
            p.getPersistentData().m_128473_(PULLING_TAG);
        }
        super.m_142687_(reason);
    }

    @Override
    protected boolean m_5603_(Entity target) {
        // The owner is never a valid hit, so the spear cannot stick in its own thrower.
        return super.m_5603_(target) && target != this.m_19749_();
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        this.stuck = true;
        // Both are recorded: the ID drives live following, and the UUID is what gets saved.
        this.stuckEntityId = result.m_82443_().m_19879_();
        this.stuckEntityUuid = result.m_82443_().m_20148_();
        if (!this.m_9236_().m_5776_()) {
            this.syncStuck();
        }
        // The superclass entity-hit handler is not called; zeroing motion leaves the spear where
        // it hit.
        this.m_20256_(Vec3.f_82478_);
        this.m_5496_(SoundEvents.f_12514_, 1.0F, 1.0F);
        // Fire Aspect sets the struck mob alight for 4 seconds per level.
        int fire = EnchantmentHelper.m_44843_(Enchantments.f_44981_, this.spearItem);
        if (fire > 0 && result.m_82443_() instanceof LivingEntity le) {
            // Four seconds per level, e.g. Fire Aspect II gives 8.
            le.m_20254_(fire * 4);
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // Keeps the superclass block-hit behaviour, then marks the spear stuck with stuckEntityId
        // still -1, so the pull targets the spear's own position.
        super.m_8060_(result);
        this.stuck = true;
        if (!this.m_9236_().m_5776_()) {
            this.syncStuck();
        }
    }

    /**
     * Gives the spear's own stack rather than a generic arrow item.
     */
    protected ItemStack m_7941_() { return this.spearItem.m_41777_(); }

    /**
     * Left empty so touching the spear never collects it; the item comes back only through
     * succeed, fail, timeout or owner loss.
     */
    public void m_6123_(Player player) {
        // No pickup by touch — the spear only comes back through the pull.
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the UUID is saved, not the runtime ID. flightTicks, pullDistance and lastPullPos
        // are not saved, so they start again from zero or null after a reload.
        tag.m_128365_("SpearItem", this.spearItem.m_41739_(new CompoundTag()));
        tag.m_128379_("Stuck", this.stuck);
        if (this.stuckEntityUuid != null) {
            tag.m_128362_("StuckEntityUuid", this.stuckEntityUuid);
        }
        tag.m_128405_("ManaTickCounter", this.manaTickCounter);
        tag.m_128405_("ManaSpentThisPull", this.manaSpentThisPull);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("SpearItem")) {
            this.spearItem = ItemStack.m_41712_(tag.m_128469_("SpearItem"));
        }
        this.stuck = tag.m_128471_("Stuck");
        // Runtime ID is not stable across reloads — leave it unresolved; tickPull
        // re-acquires the mob by its persisted UUID.
        this.stuckEntityId = -1;
        this.stuckEntityUuid = tag.m_128403_("StuckEntityUuid") ? tag.m_128342_("StuckEntityUuid") : null;
        this.syncStuck(); // re-sync so clients know whether the spear is stuck on load
        this.manaTickCounter = tag.m_128451_("ManaTickCounter");
        this.manaSpentThisPull = tag.m_128451_("ManaSpentThisPull");
    }

    protected float m_6882_() { return 1.0F; }

    public boolean m_6063_() { return false; }

    protected SoundEvent m_7239_() { return SoundEvents.f_12515_; }
}
