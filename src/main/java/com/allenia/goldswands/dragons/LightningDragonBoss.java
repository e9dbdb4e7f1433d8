/*
 * A storm boss on the EnderDragon entity that moves twice per tick and runs its own attacks on the
 * server. After the parent tick, m_8107_ applies the velocity again, updates the boss bar and
 * calls tickHunt, which dodges incoming projectiles and keeps switching to the f_31385_ phase with
 * a fresh aim point. It then advances two timers: one strikes points stored in marks, the other
 * strikes near players stored in stormed, and each clears its list when done. Every
 * ATTACK_COOLDOWN ticks with players near the m_287165_ position, one of four attacks fills those
 * lists or deals damage at once.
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
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.DragonChargePlayerPhase;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Storm dragon boss that rides the vanilla Ender Dragon's multi-part
 * engine/model but runs its own fight: own powers, own boss bar, and a
 * "hunt mode" that dodges projectiles and keeps charging at the player.
 */
public class LightningDragonBoss extends EnderDragon implements IGoldsWandsBoss {

    /**
     * Radius around the m_287165_ position used to find players for attacks.
     */
    private static final double FIGHT_RANGE = 64.0D;
    private static final int ATTACK_COOLDOWN = 160;

    private final ServerBossEvent bossEvent = new ServerBossEvent(m_5446_(), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * The first attack waits 100 ticks with players in range; after that ATTACK_COOLDOWN applies.
     */
    private int attackTimer = 100;
    /**
     * -1 means idle; 0 starts the countdown that strikes every stored mark at 20.
     */
    private int strikeTimer = -1;
    /**
     * -1 means idle; counts to 60 while the players in stormed are struck.
     */
    private int stormTimer = -1;
    private final List<Vec3> marks = new ArrayList<>();
    private final List<Player> stormed = new ArrayList<>();

    public LightningDragonBoss(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
    }

    /**
     * Only f_22276_ changes, set to 1200; everything else comes from the parent builder.
     */
    public static AttributeSupplier.Builder m_31167_() {
        return EnderDragon.m_31167_().m_22268_(Attributes.f_22276_, 1200.0D);
    }

    @Override
    public boolean m_6785_(double d) // never despawns
    { return false; }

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

    /**
     * Spawns a bolt at the point, flagged with m_20874_(true), then applies damage itself to every
     * live player within ±2 blocks horizontally and ±3 vertically.
     */
    private void strike(ServerLevel level, Vec3 at, float damage) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        // m_20615_ may return null, in which case only the direct damage is applied.
        if (bolt != null) {
            bolt.m_6027_(at.f_82479_, at.f_82480_, at.f_82481_);
            bolt.m_20874_(true);
            level.m_7967_(bolt);
        }
        for (Player p : level.m_6443_(Player.class, new AABB(at, at).m_82377_(2.0D, 3.0D, 2.0D), LivingEntity::m_6084_)) {
            p.m_6469_(this.m_269291_().m_269548_(), damage);
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Apply the velocity a second time for faster flight, and flap faster to match.
        if (!this.m_21224_()) {
            // The second move runs only where m_5776_ is false, while the f_31082_ increase runs
            // on both sides.
            if (!this.m_9236_().m_5776_()) {
                this.m_6478_(MoverType.SELF, this.m_20184_());
            }
            this.f_31082_ += 0.08F;
        }
        if (!(this.m_9236_() instanceof ServerLevel level) || this.m_21224_()) {
            return;
        }
        this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());

        tickHunt(level);
        // --- Marked spots: all struck 20 ticks after being marked ---
        if (this.strikeTimer >= 0 && ++this.strikeTimer >= 20) {
            for (Vec3 m : this.marks) {
                strike(level, m, 8.0F);
            }
            this.marks.clear();
            this.strikeTimer = -1;
        } else if (this.strikeTimer >= 0 && this.strikeTimer % 4 == 0) {
            for (Vec3 m : this.marks) {
                level.m_8767_(ParticleTypes.f_175830_, m.f_82479_, m.f_82480_ + 0.2D, m.f_82481_, 12, 0.6D, 0.1D, 0.6D, 0.05D);
            }
        }
        // --- Storm following each stormed player ---
        if (this.stormTimer >= 0) {
            this.stormTimer++;
            for (Player p : this.stormed) {
                level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 7.0D, p.m_20189_(), 6, 2.0D, 0.3D, 2.0D, 0.01D);
                // Strikes happen at 20, 40 and 60, so three per living player, each offset by
                // m_188583_ values; dead players stay in the list but are skipped.
                if (this.stormTimer % 20 == 0 && p.m_6084_()) {
                    strike(level, p.m_20182_().m_82520_(this.f_19796_.m_188583_(), 0.0D, this.f_19796_.m_188583_()), 4.0F);
                }
            }
            if (this.stormTimer >= 60) {
                this.stormTimer = -1;
                this.stormed.clear();
            }
        }

        List<Player> players = level.m_6443_(Player.class,
                new AABB(this.m_287165_()).m_82400_(FIGHT_RANGE),
                p -> p.m_6084_() && !p.m_5833_() && !p.m_7500_());
        // As in the other attacks, the countdown pauses whenever no player is in range.
        if (players.isEmpty() || --this.attackTimer > 0) {
            return;
        }
        this.attackTimer = ATTACK_COOLDOWN;
        // m_188503_(4) yields 0 to 3; 3 is the default case.
        switch (this.f_19796_.m_188503_(4)) {
            case 0 -> { // Marks on and around one player, struck shortly after
                Player t = players.get(this.f_19796_.m_188503_(players.size()));
                for (int i = 0; i < 3; i++) {
                    double a = this.f_19796_.m_188500_() * Math.PI * 2.0D;
                    // The first mark sits exactly on the player and the other two are 3 blocks
                    // away at random angles; marks are appended, so earlier pending marks stay.
                    marks.add(t.m_20182_().m_82520_(Math.cos(a) * (i == 0 ? 0 : 3), 0.0D, Math.sin(a) * (i == 0 ? 0 : 3)));
                }
                this.strikeTimer = 0;
                this.m_5496_(SoundEvents.f_12090_, 3.0F, 1.4F);
            }
            case 1 -> { // Chain lightning starting at one player
                Player first = players.get(this.f_19796_.m_188503_(players.size()));
                LightningDragonPowers.chain(level, this, this, this.m_20182_(), first, 6.0F, e -> !(e instanceof Player));
            }
            case 2 -> { // Ring of bolts around each player, then damage and slowness
                for (Player p : players) {
                    for (int i = 0; i < 20; i++) {
                        // i * π / 10 for i from 0 to 19 gives 20 points 18 degrees apart on a
                        // 2.5-block circle.
                        double a = i * Math.PI / 10.0D;
                        LightningDragonPowers.bolt(level, p.m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                                p.m_20182_().m_82520_(Math.cos(a) * 2.5D, 0.5D, Math.sin(a) * 2.5D));
                    }
                    p.m_6469_(this.m_269291_().m_269548_(), 5.0F);
                    p.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 60, 1), this);
                }
                this.m_5496_(SoundEvents.f_11738_, 3.0F, 1.6F);
            }
            default -> { // Storm over every player in range
                // A new storm replaces the previous list and restarts the timer, even mid-storm.
                this.stormed.clear();
                this.stormed.addAll(players);
                this.stormTimer = 0;
                this.m_5496_(SoundEvents.f_12090_, 5.0F, 0.6F);
            }
        }
    }

    /** Ticks to wait between charges while airborne. */
    private int passCooldown = 0;

    /** Hunt mode: dodge in-flight projectiles and repeatedly charge at the target. */
    private void tickHunt(ServerLevel level) {
        // In phase f_31386_ the whole hunt, dodging included, is skipped.
        var phase = this.m_31157_().m_31415_().m_7309_();
        if (phase == EnderDragonPhase.f_31386_) {
            return;
        }
        // Sidestep projectiles heading at the dragon.
        for (Projectile pr : level.m_6443_(Projectile.class, this.m_20191_().m_82400_(10.0D),
                pr -> pr.m_19749_() != this && pr.m_20184_().m_82556_() > 0.04D)) {
            Vec3 toMe = this.m_20182_().m_82546_(pr.m_20182_());
            // Unit-vector dot product of at least 0.8 means the projectile heads within about 37
            // degrees of straight at the dragon.
            if (toMe.m_82541_().m_82526_(pr.m_20184_().m_82541_()) < 0.8D) {
                continue;
            }
            // Crossing the velocity with up gives a horizontal sideways vector, scaled to 2.2 to a
            // random side and added with 0.4 upward; break limits this to one dodge per tick.
            Vec3 side = pr.m_20184_().m_82537_(new Vec3(0.0D, 1.0D, 0.0D)).m_82541_().m_82490_(this.f_19796_.m_188499_() ? 2.2D : -2.2D);
            this.m_20256_(this.m_20184_().m_82520_(side.f_82479_, 0.4D, side.f_82481_));
            break;
        }

        LivingEntity t = this.m_21188_();
        // Falls back to the nearest qualifying player within 96 blocks when the last attacker is
        // missing, dead or beyond 128 blocks (compared squared).
        if (t == null || !t.m_6084_() || t.m_20280_(this) > 128.0D * 128.0D) {
            t = level.m_5788_(this.m_20185_(), this.m_20186_(), this.m_20189_(), 96.0D, p -> p.m_6084_() && !p.m_5833_() && !((Player) p).m_7500_());
        }
        if (t == null) {
            return;
        }
        // In any of these six phases, neither wait below applies, so a charge is forced at once,
        // even during passCooldown.
        boolean grounded = phase == EnderDragonPhase.f_31379_ || phase == EnderDragonPhase.f_31380_ || phase == EnderDragonPhase.f_31383_
                || phase == EnderDragonPhase.f_31382_ || phase == EnderDragonPhase.f_31384_ || phase == EnderDragonPhase.f_31381_;
        // Counts down on every tick that reaches here with a target, whatever the phase.
        if (this.passCooldown > 0) {
            this.passCooldown--;
        }
        if (!grounded && phase == EnderDragonPhase.f_31385_) {
            return; // already charging
        }
        if (!grounded && this.passCooldown > 0) {
            return; // wait out the pause between charges
        }
        Vec3 aim;
        // One time in three the aim leads the target by 10 ticks of its velocity, plus 1 up;
        // otherwise it is a random point on a 12-block ring 6 to 16 blocks above.
        if (this.f_19796_.m_188503_(3) == 0) {
            aim = t.m_20182_().m_82549_(t.m_20184_().m_82490_(10.0D)).m_82520_(0.0D, 1.0D, 0.0D); // lead the target's movement
        } else {
            // Random point above and around the target.
            double a = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            aim = t.m_20182_().m_82520_(Math.cos(a) * 12.0D, 6.0D + this.f_19796_.m_188500_() * 10.0D, Math.sin(a) * 12.0D);
        }
        // The phase is switched first; the aim then goes to the f_31385_ instance returned by
        // m_31418_ as a DragonChargePlayerPhase.
        this.m_31157_().m_31416_(EnderDragonPhase.f_31385_);
        this.m_31157_().m_31418_(EnderDragonPhase.f_31385_).m_31207_(aim);
        this.passCooldown = 10; // short pause before the next charge
    }
}
