/*
 * Runs a dragon boss on the server: each tick it refreshes a red boss bar, advances two timed
 * attacks, and every 160 ticks with players nearby picks one of four attacks. The per-tick method
 * first collects the eligible players within 64 blocks of the entity's box. That list drives both
 * the charged strike and the attack choice. The rain instead keeps its own snapshot of players, so
 * targets who leave range keep getting hit until it ends. Players join and leave the bar through
 * the two player-callback overrides, after the parent class has handled them.
 */
package com.allenia.goldswands.dragons;

import com.allenia.goldswands.entity.IGoldsWandsBoss;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Fire dragon boss: fiery attack pattern with its own boss bar.
 */
public class FireDragonBoss extends EnderDragon implements IGoldsWandsBoss {

    private static final double FIGHT_RANGE = 64.0;
    /**
     * Attack choices are this many ticks apart, but only ticks with at least one eligible player
     * count toward it.
     */
    private static final int ATTACK_EVERY = 160;

    private final ServerBossEvent bossEvent = new ServerBossEvent(
            this.m_5446_(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * The first attack comes 100 counted ticks after creation rather than a full ATTACK_EVERY.
     */
    private int attackTimer = 100;
    /**
     * A value of -1 means idle. Attack case 1 sets it to 0, and each tick adds one until it
     * reaches 60, so damage lands on ticks 10, 20, 30, 40, 50 and 60, six hits in all.
     */
    private int rainTimer = -1;
    /**
     * A value of -1 means idle. The default attack sets it to 0, and the strike resolves 40 ticks
     * later.
     */
    private int sunTimer = -1;
    /**
     * Holds the players captured when the rain started. It is cleared when the rain ends or
     * restarts.
     */
    private final List<Player> rained = new ArrayList<>();

    public FireDragonBoss(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_31167_() {
        return EnderDragon.m_31167_()
                .m_22268_(Attributes.f_22276_, 1200.0);
    }

    @Override
    public boolean m_6785_(double distanceSqr) {
        // This always returns false, whatever the distance argument.
        return false;
    }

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

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Nothing runs on the client or once m_21224_ is true, and the pattern binding supplies
        // the ServerLevel used below.
        if (!(this.m_9236_() instanceof ServerLevel level) || this.m_21224_()) {
            return;
        }

        // The bar is updated before the player query, so it still moves when nobody is in range.
        this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());

        // A player must pass m_6084_ and fail both m_5833_ and m_7500_. The box is the entity's
        // box grown by 64 on every side.
        List<Player> players = level.m_6443_(Player.class,
                new AABB(this.m_287165_()).m_82400_(FIGHT_RANGE),
                p -> p.m_6084_() && !p.m_5833_() && !p.m_7500_());

        // Fire rain persists (AoE fire for 3 seconds).
        if (this.rainTimer >= 0) {
            this.rainTimer++;
            for (Player p : this.rained) {
                level.m_8767_(ParticleTypes.f_123800_,
                        p.m_20185_(), p.m_20186_() + 5, p.m_20189_(), 8, 1.5, 0.5, 1.5, 0.0);
                level.m_8767_(ParticleTypes.f_123756_,
                        p.m_20185_(), p.m_20186_() + 0.2, p.m_20189_(), 2, 1.0, 0.0, 1.0, 0.0);
                // Snapshot players who no longer pass m_6084_ still get particles but take no
                // damage.
                if (this.rainTimer % 10 == 0 && p.m_6084_()) {
                    p.m_6469_(this.m_269291_().m_269549_(), 3f);
                    p.m_20254_(3);
                }
            }
            // Clearing the timer and the list together means the next rain starts from a fresh
            // snapshot.
            if (this.rainTimer >= 60) {
                this.rainTimer = -1;
                this.rained.clear();
            }
        }

        // Charging sun beam converges over 2 seconds then scorches.
        if (this.sunTimer >= 0) {
            this.sunTimer++;
            // The strike's visual centre sits 30 blocks above the centre of the entity's block
            // position.
            Vec3 sun = Vec3.m_82512_(this.m_287165_()).m_82520_(0, 30, 0);
            level.m_8767_(ParticleTypes.f_123744_, sun.f_82479_, sun.f_82480_, sun.f_82481_,
                    40, 2, 2, 2, 0.05);
            level.m_8767_(ParticleTypes.f_123756_, sun.f_82479_, sun.f_82480_, sun.f_82481_,
                    6, 2, 2, 2, 0.0);
            // Only players currently in range are hit, not a snapshot, and only those for whom
            // m_45527_ holds at their block position.
            if (this.sunTimer >= 40) {
                for (Player p : players) {
                    if (level.m_45527_(p.m_20183_())) {
                        p.m_6469_(this.m_269291_().m_269549_(), 8f);
                        p.m_20254_(8);
                    }
                }
                this.m_5496_(SoundEvents.f_11705_, 5f, 0.5f);
                this.sunTimer = -1;
            }
        }

        // The short-circuit skips the decrement while no one is in range, so the countdown pauses
        // instead of expiring.
        if (players.isEmpty() || --this.attackTimer > 0) {
            return;
        }
        // The timer is reset before choosing, so the next attack follows 160 counted ticks later
        // whichever branch runs.
        this.attackTimer = ATTACK_EVERY;

        // Each result of m_188503_(4) picks one branch, and default covers every value besides 0
        // to 2.
        switch (this.f_19796_.m_188503_(4)) {
            case 0 -> {
                // Six fireballs go out, each at an independently drawn player, so one player can
                // be picked repeatedly. Each starts 2 blocks above the boss and is aimed at the
                // target's m_146892_ point.
                for (int i = 0; i < 6; i++) {
                    Player p = players.get(this.f_19796_.m_188503_(players.size()));
                    Vec3 from = this.m_20182_().m_82520_(0, 2, 0);
                    Vec3 dir = p.m_146892_().m_82546_(from);
                    SmallFireball bolt = new SmallFireball(level, this, dir.f_82479_, dir.f_82480_, dir.f_82481_);
                    bolt.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
                    level.m_7967_(bolt);
                }
                this.m_5496_(SoundEvents.f_11705_, 4f, 0.8f);
            }
            case 1 -> {
                // Starting a rain replaces any rain in progress along with its targets.
                this.rained.clear();
                this.rained.addAll(players);
                this.rainTimer = 0;
                this.m_5496_(SoundEvents.f_12030_, 5f, 0.6f);
            }
            case 2 -> {
                for (Player p : players) {
                    level.m_8767_(ParticleTypes.f_123755_, p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(),
                            60, 2.0, 1.2, 2.0, 0.02);
                    // The effect lasts 80 ticks at amplifier 0, with the boss passed as its
                    // source.
                    p.m_147207_(new MobEffectInstance(MobEffects.f_19610_, 80, 0), this);
                }
                this.m_5496_(SoundEvents.f_11937_, 5f, 0.5f);
            }
            default -> {
                // A charge already in progress starts over from 0.
                this.sunTimer = 0;
                this.m_5496_(SoundEvents.f_11874_, 5f, 0.4f);
            }
        }
    }
}
