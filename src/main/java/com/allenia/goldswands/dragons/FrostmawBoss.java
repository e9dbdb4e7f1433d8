/*
 * A boss built on the EnderDragon entity that adds its own boss bar, a timed random attack picker
 * and ice that removes itself. On each server tick m_8107_ first counts down placed ice and then
 * updates the bar. It then gathers fighters around the m_287165_ position, advances any running
 * blizzard, and, when attackTimer runs out, fires one of five attacks. frozenPrison and
 * glacialSpikes record every block they place in prisonBlocks or spikeBlocks with a tick count;
 * melt drops expired entries and m_142687_ clears whatever is left on removal. The m_287165_
 * position is written to and read from NBT under one key.
 */
package com.allenia.goldswands.dragons;

import com.allenia.goldswands.block.IceShardBlock;
import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.entity.IGoldsWandsBoss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Ice dragon boss. Shares the dragon's flight/landing AI, ignores some kinds
 * of damage entirely, and runs a frost-themed moveset around its nest.
 */
public class FrostmawBoss extends EnderDragon implements IGoldsWandsBoss {

    /**
     * Radius in blocks, around the m_287165_ position rather than the dragon, within which players
     * count as fighters.
     */
    private static final double FIGHT_RANGE = 72.0D;
    /**
     * Ticks between attacks while health is at least half of max; below half, m_8107_ uses
     * ATTACK_EVERY_ENRAGED instead.
     */
    private static final int ATTACK_EVERY = 100;
    private static final int ATTACK_EVERY_ENRAGED = 60;

    /**
     * Progress is set every server tick to health divided by max health, so 1200 of 2400 shows
     * half full.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(m_5446_(), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * Counts down only on ticks with at least one fighter, so the first attack waits 80 such
     * ticks.
     */
    private int attackTimer = 80;
    /**
     * -1 means idle; attack case 3 sets 0 and tickBlizzard counts it up to 120 before resetting to
     * -1.
     */
    private int blizzardTimer = -1;
    /** Temporary ice placed during attacks, mapped to its remaining ticks. */
    private final Map<BlockPos, Integer> prisonBlocks = new HashMap<>();
    /**
     * Same scheme as prisonBlocks for glacialSpikes blocks, which start at 100 ticks.
     */
    private final Map<BlockPos, Integer> spikeBlocks = new HashMap<>();

    public FrostmawBoss(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
    }

    /**
     * Takes the parent dragon's builder and overrides f_22276_ to 2400 and f_22284_ to 10.
     */
    public static AttributeSupplier.Builder m_31167_() {
        return EnderDragon.m_31167_()
                .m_22268_(Attributes.f_22276_, 2400.0D)
                .m_22268_(Attributes.f_22284_, 10.0D);
    }

    /**
     * Returns false for every distance.
     */
    @Override
    public boolean m_6785_(double d) { return false; }

    /**
     * Runs the parent handling first, then hands the same player to this boss's own bar; m_6452_
     * below is the matching removal.
     */
    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        this.bossEvent.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossEvent.m_6539_(player);
    }

    // Hits from tagged sources and from the excluded damage type never land.
    @Override
    public boolean m_31120_(EnderDragonPart part, DamageSource source, float amount) {
        // Only damage that is neither in the f_268419_ tag nor of type f_268513_ reaches the
        // parent part logic; anything else returns false with no effect.
        if (!source.m_269533_(DamageTypeTags.f_268419_) && !source.m_276093_(DamageTypes.f_268513_)) {
            return super.m_31120_(part, source, amount);
        }
        return false;
    }

    @Override
    public boolean m_142079_() {
        return false;
    }

    /**
     * Fighters are live players near the m_287165_ position that pass the m_5833_ and m_7500_
     * checks. The last attacker from m_21188_ is added too, even if it isn't a player, when it is
     * alive, not already listed and within 144 blocks of the dragon itself.
     */
    private List<LivingEntity> fighters(ServerLevel level) {
        List<LivingEntity> out = new ArrayList<>(level.m_6443_(Player.class,
                new AABB(this.m_287165_()).m_82400_(FIGHT_RANGE),
                p -> p.m_6084_() && !p.m_5833_() && !p.m_7500_()));
        LivingEntity last = this.m_21188_();
        // Squared distances are compared, so the bound is 144 * 144 = 20736 and no square root is
        // taken.
        if (last != null && last.m_6084_() && !out.contains(last) && last.m_20280_(this) < 144.0 * 144.0) {
            out.add(last);
        }
        return out;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Client instances stop here, so all attack state changes on the server only.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Placed before the m_21224_ check so temporary ice keeps melting after that check starts
        // returning early.
        tickTemporaryIce(level);
        if (this.m_21224_()) {
            return;
        }
        this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());

        List<LivingEntity> targets = fighters(level);
        if (this.blizzardTimer >= 0) {
            // The blizzard keeps counting even when no fighters remain; with an empty list it only
            // draws the central particles.
            tickBlizzard(level, targets);
        }
        // The pre-decrement only runs when targets exist, so the countdown pauses while nobody is
        // near; a timer at 1 with a fighter present drops to 0 and the attack fires.
        if (targets.isEmpty() || --this.attackTimer > 0) {
            return;
        }
        this.attackTimer = this.m_21223_() < this.m_21233_() / 2.0F ? ATTACK_EVERY_ENRAGED : ATTACK_EVERY;
        // Single-target attacks use this random pick, while icicleRain and glacialSpikes take the
        // whole list.
        LivingEntity target = targets.get(this.f_19796_.m_188503_(targets.size()));
        // m_188503_(5) yields 0 to 4, and 4 falls to default, so each of the five attacks has the
        // same chance.
        switch (this.f_19796_.m_188503_(5)) {
            case 0 -> frostBreath(level, target);
            case 1 -> icicleRain(level, targets);
            case 2 -> glacialSpikes(level, targets);
            case 3 -> {
                // A blizzard started here is first advanced on the next tick, since the check
                // above already ran this tick.
                this.blizzardTimer = 0;
                this.m_5496_(SoundEvents.f_144204_, 6.0F, 0.4F);
            }
            default -> frozenPrison(level, target);
        }
    }

    /** Cone of cold from the head toward the target. */
    private void frostBreath(ServerLevel level, LivingEntity target) {
        Vec3 from = this.f_31080_.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        Vec3 dir = target.m_146892_().m_82546_(from).m_82541_();
        // The beam runs 6 blocks past the target, capped at 40: a target 20 blocks away gives 26,
        // one 50 away gives 40.
        double range = Math.min(40.0D, target.m_146892_().m_82554_(from) + 6.0D);
        for (double t = 0.0D; t < range; t += 0.8D) {
            Vec3 p = from.m_82549_(dir.m_82490_(t));
            // Particles every 0.8 blocks with spread growing 0.12 per block draw a widening cone.
            double spread = 0.2D + t * 0.12D;
            level.m_8767_(ParticleTypes.f_175821_, p.f_82479_, p.f_82480_, p.f_82481_, 6, spread, spread, spread, 0.02D);
        }
        // A coarse box around the beam, padded by 4, picks candidates; the projection tests below
        // decide real hits.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(from, from.m_82549_(dir.m_82490_(range))).m_82400_(4.0D),
                e -> e != this && e.m_6084_())) {
            Vec3 to = e.m_20191_().m_82399_().m_82546_(from);
            // Projection of the entity's box center onto the beam; negative means behind the
            // origin, above range means past the end.
            double along = to.m_82526_(dir);
            if (along < 0.0D || along > range) {
                continue;
            }
            // Distance from the beam axis, allowed up to 1.5 + 0.12 per block along, so 2.7 blocks
            // at a distance of 10.
            double off = to.m_82546_(dir.m_82490_(along)).m_82553_();
            if (off > 1.5D + along * 0.12D) {
                continue;
            }
            e.m_6469_(this.m_269291_().m_269333_(this), 6.0F);
            Frostbite.apply(e, 100);
        }
        this.m_5496_(SoundEvents.f_11894_, 6.0F, 1.4F);
        this.m_5496_(SoundEvents.f_11983_, 5.0F, 0.5F);
    }

    /** Ice shards falling from above onto every target. */
    private void icicleRain(ServerLevel level, List<LivingEntity> targets) {
        for (LivingEntity t : targets) {
            for (int i = 0; i < 5; i++) {
                // Offsets span ±3 blocks horizontally, and the height is 14 to 17 blocks above the
                // target's feet, since m_188503_(4) yields 0 to 3.
                BlockPos at = BlockPos.m_274561_(
                        t.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * 6.0D,
                        t.m_20186_() + 14.0D + this.f_19796_.m_188503_(4),
                        t.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * 6.0D);
                // Only air is used, so no existing block is replaced and fewer than five shards
                // may fall per target.
                if (level.m_8055_(at).m_60795_()) {
                    BlockState shard = ModBlocks.ICE_SHARD.get().m_49966_()
                            .m_61124_(IceShardBlock.TIP_DIRECTION, Direction.DOWN)
                            .m_61124_(IceShardBlock.THICKNESS, DripstoneThickness.TIP);
                    // The shard is placed first, then m_201971_ gets that same position and state
                    // to create the falling entity.
                    level.m_7731_(at, shard, 2);
                    var falling = FallingBlockEntity.m_201971_(level, at, shard);
                    falling.m_149656_(4.0F, 30);
                    falling.m_272001_();
                }
            }
        }
        this.m_5496_(SoundEvents.f_144050_, 6.0F, 0.6F);
    }

    /** A short ice spike rising beside each target, which is hurt and thrown upward. */
    private void glacialSpikes(ServerLevel level, List<LivingEntity> targets) {
        // Damage and the upward push apply even when no spike block fits beside the target.
        for (LivingEntity t : targets) {
            BlockPos base = t.m_20183_();
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
                    t.m_20185_(), t.m_20186_() + 0.2D, t.m_20189_(), 40, 0.6D, 0.1D, 0.6D, 0.2D);
            BlockPos side = base.m_121945_(Direction.Plane.HORIZONTAL.m_235690_(this.f_19796_));
            // Builds BASE, FRUSTUM, TIP upward and stops at the first non-air block, so a column
            // has no gaps and never replaces anything.
            for (int h = 0; h < 3; h++) {
                BlockPos p = side.m_6630_(h);
                if (!level.m_8055_(p).m_60795_()) {
                    break;
                }
                var th = h == 2 ? DripstoneThickness.TIP
                        : (h == 1 ? DripstoneThickness.FRUSTUM
                        : DripstoneThickness.BASE);
                level.m_7731_(p, ModBlocks.ICE_SHARD.get().m_49966_()
                        .m_61124_(IceShardBlock.TIP_DIRECTION, Direction.UP)
                        .m_61124_(IceShardBlock.THICKNESS, th), 2);
                // Only blocks actually placed are recorded, so melting never removes blocks that
                // were there before.
                this.spikeBlocks.put(p.m_7949_(), 100);
            }
            t.m_6469_(this.m_269291_().m_269333_(this), 10.0F);
            t.m_20256_(t.m_20184_().m_82520_(0.0D, 1.0D, 0.0D));
            t.f_19864_ = true;
        }
        this.m_5496_(SoundEvents.f_11983_, 6.0F, 0.4F);
    }

    /** Whole-field blizzard: slow, cold, periodic freeze damage. */
    private void tickBlizzard(ServerLevel level, List<LivingEntity> targets) {
        // Incremented first, so damage lands at 20, 40 ... 120 (six hits) and the f_19610_ effect
        // at 40, 80 and 120; reaching 120 ends it.
        this.blizzardTimer++;
        Vec3 c = Vec3.m_82512_(this.m_287165_());
        level.m_8767_(ParticleTypes.f_175821_, c.f_82479_, c.f_82480_ + 6.0D, c.f_82481_, 60, 20.0D, 6.0D, 20.0D, 0.15D);
        for (LivingEntity t : targets) {
            level.m_8767_(ParticleTypes.f_175821_, t.m_20185_(), t.m_20186_() + 1.5D, t.m_20189_(), 12, 2.0D, 1.5D, 2.0D, 0.1D);
            // A 30-tick effect reapplied every tick, so it outlasts the blizzard by up to 30
            // ticks.
            t.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 30, 1), this);
            // Adds 40 per tick but caps at m_146888_() + 4, so the value never climbs far past
            // that point.
            t.m_146917_(Math.min(t.m_146891_() + 40, t.m_146888_() + 4));
            if (this.blizzardTimer % 20 == 0) {
                t.m_6469_(this.m_269291_().m_269109_(), 1.0F);
            }
            if (this.blizzardTimer % 40 == 0) {
                t.m_147207_(new MobEffectInstance(MobEffects.f_19610_, 25, 0), this);
            }
        }
        if (this.blizzardTimer >= 120) {
            this.blizzardTimer = -1;
        }
    }

    /** Shell of temporary ice around a target. */
    private void frozenPrison(ServerLevel level, LivingEntity t) {
        BlockPos feet = t.m_20183_();
        // A 3 by 4 by 3 box from one below the feet to two above; 36 spots minus the two inner
        // ones leaves at most 34 blocks.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 2; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Hollow shell so the target isn't entombed until it suffocates.
                    boolean inside = dx == 0 && dz == 0 && (dy == 0 || dy == 1);
                    if (inside) {
                        continue;
                    }
                    BlockPos p = feet.m_7918_(dx, dy, dz);
                    if (level.m_8055_(p).m_60795_()) {
                        level.m_7731_(p, Blocks.f_50354_.m_49966_(), 2);
                        this.prisonBlocks.put(p.m_7949_(), 80);
                    }
                }
            }
        }
        Frostbite.apply(t, 80);
        this.m_5496_(SoundEvents.f_144205_, 6.0F, 0.6F);
    }

    /**
     * Runs every server tick, even after m_8107_ returns early on the m_21224_ check.
     */
    private void tickTemporaryIce(ServerLevel level) {
        melt(level, this.prisonBlocks, Blocks.f_50354_);
        melt(level, this.spikeBlocks, ModBlocks.ICE_SHARD.get());
    }

    /**
     * Every entry loses one per call, so one stored as 80 is removed on the 80th call. The block
     * is cleared only if it is still the given kind, so anything placed over it in the meantime
     * stays.
     */
    private static void melt(ServerLevel level, Map<BlockPos, Integer> blocks, Block kind) {
        if (blocks.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<BlockPos, Integer>> it = blocks.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            int left = e.getValue() - 1;
            if (left > 0) {
                e.setValue(left);
                continue;
            }
            if (level.m_8055_(e.getKey()).m_60713_(kind)) {
                level.m_7731_(e.getKey(), Blocks.f_50016_.m_49966_(), 3);
            }
            // Removing through the iterator lets entries be dropped while iterating over the map.
            it.remove();
        }
    }

    /** Removal with temp ice still standing → it all melts out. */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // On the server, each recorded position still holding its ice kind is set to air before
        // the parent removal runs.
        if (this.m_9236_() instanceof ServerLevel level) {
            for (BlockPos p : this.prisonBlocks.keySet()) {
                if (level.m_8055_(p).m_60713_(Blocks.f_50354_)) {
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                }
            }
            for (BlockPos p : this.spikeBlocks.keySet()) {
                if (level.m_8055_(p).m_60713_(ModBlocks.ICE_SHARD.get())) {
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Stored as one packed long; m_7378_ unpacks it with m_122022_ only when the key exists,
        // so tags without it keep the parent's value.
        tag.m_128356_("GoldswandsNest", this.m_287165_().m_121878_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("GoldswandsNest")) {
            this.m_287266_(BlockPos.m_122022_(tag.m_128454_("GoldswandsNest")));
        }
    }
}
