/*
 * Extends the ender dragon with a boss bar and four attacks, one picked at random every 160 ticks
 * against players in range. Each AI step first updates the bar and expires old pillars, then
 * either advances a pending slam or counts down to the next attack. The slam has two stages:
 * picking it stores the spot and sets slamTimer to 0, and tickSlam then runs every step in place
 * of new attacks until the impact sets it back to -1. Pillar blocks placed by erupt are recorded
 * so that crumblePillars can remove them when they expire, before the next eruption, or when the
 * dragon is removed.
 */
package com.allenia.goldswands.dragons;

import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.entity.IGoldsWandsBoss;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.DragonChargePlayerPhase;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The Earth dragon boss: slams the ground, raises pillars under players, lashes them with thorns
 *  and throws boulders. */
public class EarthDragonBoss extends EnderDragon implements IGoldsWandsBoss {

    /**
     * Attacks pick their targets only within this range of m_287165_(); the slam impact ignores it
     * and checks only around the slam spot.
     */
    private static final double FIGHT_RANGE = 64;

    private enum Attack { SLAM, PILLARS, THORNS, BOULDERS }

    private final ServerBossEvent bossEvent = new ServerBossEvent(this.m_5446_(),
            BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Ticks until the next attack: the first waits 100, later ones 160.
     */
    private int attackTimer = 100;
    /**
     * -1 means no slam is pending; any other value counts the warning ticks toward the impact.
     */
    private int slamTimer = -1;
    private Vec3 slamSpot;
    /**
     * Only positions recorded here are ever broken, and only if they still hold one of the two
     * pillar blocks.
     */
    private final List<BlockPos> pillars = new ArrayList<>();
    /**
     * Game tick at which the current pillars crumble, or -1 when none are pending.
     */
    private long pillarsGoneAt = -1;

    public EarthDragonBoss(EntityType<? extends EnderDragon> type, Level level) {
        super((EntityType) type, level);
    }

    public static AttributeSupplier.Builder m_31167_() {
        return EnderDragon.m_31167_().m_22268_(Attributes.f_22276_, 1200);
    }

    @Override
    public boolean m_6785_(double x) {
        return false;   // never despawns
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        // Each player passed here is added to the boss bar and is removed again in m_6452_.
        super.m_6457_(player);
        this.bossEvent.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossEvent.m_6539_(player);
    }

    /**
     * Living players within FIGHT_RANGE of m_287165_() that pass both exclusion checks.
     */
    private List<Player> fighters(ServerLevel level) {
        return level.m_6443_(Player.class, new AABB(this.m_287165_())
                .m_82400_(FIGHT_RANGE), p -> p.m_6084_() && !p.m_5833_() && !p.m_7500_());
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Attacks run only on the server and stop once m_21224_() is true.
        if (!(this.m_9236_() instanceof ServerLevel level) || this.m_21224_()) return;
        // Bar progress is the ratio of the two health values, e.g. 300 of 1200 shows a quarter.
        this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());

        // pillars from the last eruption crumble once their time is up
        if (this.pillarsGoneAt > 0 && level.m_46467_() >= this.pillarsGoneAt) {
            crumblePillars(level);
        }

        // While a slam is pending, attackTimer is frozen and no new attack is picked.
        if (this.slamTimer >= 0) {
            tickSlam(level);
            return;
        }
        List<Player> players = fighters(level);
        if (players.isEmpty()) return;
        // The countdown runs only while someone is in range; on reaching 0 it resets to 160 and
        // fires one attack.
        if (--this.attackTimer > 0) return;
        this.attackTimer = 160;
        Player target = players.get(this.f_19796_.m_188503_(players.size()));

        // Attack and target are each uniform random picks. PILLARS and THORNS hit every fighter,
        // while BOULDERS picks four targets at random, with repeats allowed.
        switch (Attack.values()[this.f_19796_.m_188503_(Attack.values().length)]) {
            case SLAM -> {
                // The spot is fixed now, so the player has the warning time to get out of the
                // impact box.
                this.slamSpot = target.m_20182_();
                this.slamTimer = 0;
                // charge at a point just above the slam spot
                this.m_31157_().m_31416_(EnderDragonPhase.f_31385_);
                // The aim point is set only if the phase just chosen is a DragonChargePlayerPhase;
                // otherwise the slam still lands at the stored spot.
                if (this.m_31157_().m_31415_() instanceof DragonChargePlayerPhase charge) {
                    charge.m_31207_(this.slamSpot.m_82520_(0, 2, 0));
                }
                this.m_5496_(SoundEvents.f_11894_, 5.0F, 0.6F);
            }
            case PILLARS -> {
                // Old pillars are cleared before new ones go up, so the list holds only the latest
                // eruption, which crumbles 200 ticks later.
                crumblePillars(level);
                for (Player p : players) erupt(level, p);
                this.pillarsGoneAt = level.m_46467_() + 200;
            }
            case THORNS -> {
                for (Player p : players) {
                    // a ring of particles around each player, then damage and slowness
                    for (int i = 0; i < 24; i++) {
                        // A step of π/12 gives 24 points on a full circle of radius 3.
                        double a = i * Math.PI / 12;
                        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                                Blocks.f_50685_.m_49966_()), p.m_20185_() + Math.cos(a) * 3,
                                p.m_20186_() + 0.3, p.m_20189_() + Math.sin(a) * 3, 4, 0.1, 0.3, 0.1, 0);
                    }
                    p.m_6469_(this.m_269291_().m_269333_(this), 6.0F);
                    p.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 60, 1), this);
                }
                this.m_5496_(SoundEvents.f_12455_, 4.0F, 0.6F);
            }
            case BOULDERS -> {
                for (int i = 0; i < 4; i++) {
                    Player p = players.get(this.f_19796_.m_188503_(players.size()));
                    // Every boulder starts two blocks below the dragon, and is skipped when that
                    // cell is not air.
                    BlockPos from = BlockPos.m_274561_(this.m_20185_(),
                            this.m_20186_() - 2, this.m_20189_());
                    if (!level.m_8055_(from).m_60795_()) continue;
                    var rock = FallingBlockEntity.m_201971_(level, from,
                            Blocks.f_50652_.m_49966_());
                    // The horizontal push is divided by the flat distance, but never by less than
                    // 1, so a target closer than one block gets a weaker push. For example, a
                    // player 10 blocks due east gives x speed 1.2, z speed 0 and 0.4 upward.
                    Vec3 toward = p.m_20182_().m_82546_(rock.m_20182_());
                    double flat = Math.sqrt(toward.f_82479_ * toward.f_82479_ + toward.f_82481_ * toward.f_82481_);
                    rock.m_20334_(toward.f_82479_ / Math.max(1, flat) * 1.2, 0.4,
                            toward.f_82481_ / Math.max(1, flat) * 1.2);
                    rock.m_149656_(2F, 30);     // hurts whatever it lands on
                    rock.f_31943_ = false;
                }
                this.m_5496_(SoundEvents.f_12442_, 4.0F, 0.5F);
            }
        }
    }

    /** The slam: a warning ring for 30 ticks, then the impact damages, knocks back and stuns every
     *  living player within six blocks of the spot. */
    private void tickSlam(ServerLevel level) {
        this.slamTimer++;
        // Because the timer is incremented first, the impact comes on the 30th call after the slam
        // was picked.
        if (this.slamTimer < 30) {
            // a warning ring of particles at the impact radius
            if (this.slamTimer % 3 == 0) {
                for (int i = 0; i < 24; i++) {
                    double a = i * Math.PI / 12;
                    level.m_8767_(ParticleTypes.f_123797_, this.slamSpot.f_82479_ + Math.cos(a) * 6,
                            this.slamSpot.f_82480_ + 0.1, this.slamSpot.f_82481_ + Math.sin(a) * 6, 1, 0, 0, 0, 0);
                }
            }
            return;
        }
        BlockState ground = level.m_8055_(BlockPos.m_274446_(this.slamSpot).m_7495_());
        // The dust burst uses the block below the spot and is skipped when m_60795_() is true for
        // it.
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    this.slamSpot.f_82479_, this.slamSpot.f_82480_ + 0.2, this.slamSpot.f_82481_,
                    120, 3, 0.3, 3, 0.3);
        }
        level.m_8767_(ParticleTypes.f_123813_, this.slamSpot.f_82479_, this.slamSpot.f_82480_ + 0.5,
                this.slamSpot.f_82481_, 3, 2, 0.3, 2, 0);
        level.m_5594_(null, BlockPos.m_274446_(this.slamSpot), SoundEvents.f_11668_,
                SoundSource.HOSTILE, 4.0F, 0.4F);
        level.m_5594_(null, BlockPos.m_274446_(this.slamSpot), SoundEvents.f_11913_,
                SoundSource.HOSTILE, 3.0F, 0.7F);

        // Every living player in the box is hit, without the range and exclusion checks that
        // fighters applies.
        for (Player p : level.m_6443_(Player.class, new AABB(this.slamSpot, this.slamSpot)
                .m_82400_(6), LivingEntity::m_6084_)) {
            p.m_6469_(this.m_269291_().m_269333_(this), 10.0F);
            // Knockback points away from the spot in the horizontal plane, scaled to length 1.2,
            // with 0.9 upward.
            Vec3 away = p.m_20182_().m_82546_(this.slamSpot).m_82542_(1, 0, 1)
                    .m_82541_().m_82490_(1.2);
            p.m_5997_(away.f_82479_, 0.9, away.f_82481_);
            p.f_19864_ = true;
            p.m_147207_(new MobEffectInstance(ModEffects.STUNNED.get(),
                    40, 0, false, true, false), this);
        }
        // Clearing slamTimer lets attacks resume. attackTimer stayed at 160 during the slam, so
        // the next attack comes 160 ticks after the impact.
        this.slamTimer = -1;
        this.m_31157_().m_31416_(EnderDragonPhase.f_31377_);
    }

    /** Raises a five-block column in the free space at the player's feet, lifts the player on top
     *  of it and hurts them. */
    private void erupt(ServerLevel level, Player player) {
        BlockPos base = player.m_20183_();
        for (int h = 0; h < 5; h++) {
            BlockPos at = base.m_6630_(h);
            // Only cells where m_60795_() holds are filled, so a column can have gaps. The top
            // cell (h == 4) uses a different block, and every placed cell is recorded for
            // crumblePillars.
            if (level.m_8055_(at).m_60795_()) {
                level.m_7731_(at, h == 4 ? Blocks.f_152588_.m_49966_() : Blocks.f_50069_.m_49966_(), 3);
                this.pillars.add(at.m_7949_());
            }
        }
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                player.m_20185_(), player.m_20186_(), player.m_20189_(), 40, 0.5, 0.5, 0.5, 0.2);
        level.m_5594_(null, base, SoundEvents.f_144126_, SoundSource.HOSTILE, 3.0F, 0.5F);
        // The player is set five blocks above the base whether or not every cell was filled.
        player.m_6021_(player.m_20185_(), (double) (base.m_123342_() + 5), player.m_20189_());
        player.m_5997_(0, 0.6, 0);
        player.f_19864_ = true;
        player.m_6469_(this.m_269291_().m_269333_(this), 6.0F);
    }

    private void crumblePillars(ServerLevel level) {
        for (BlockPos at : this.pillars) {
            BlockState state = level.m_8055_(at);
            // A cell whose block has since changed to something else is left alone.
            if (state.m_60713_(Blocks.f_50069_) || state.m_60713_(Blocks.f_152588_)) {
                level.m_46961_(at, false);
            }
        }
        // Resetting both fields stops the expiry check in m_8107_ from firing again.
        this.pillars.clear();
        this.pillarsGoneAt = -1;
    }

    // remove any standing pillars when the dragon leaves the world
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (this.m_9236_() instanceof ServerLevel level) crumblePillars(level);
        super.m_142687_(reason);
    }
}
