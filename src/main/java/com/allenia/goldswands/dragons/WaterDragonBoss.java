/*
 * Defines the water dragon boss, an EnderDragon whose m_8107_ updates a blue boss bar and breaks
 * ice and snow along its path through WaterDragonPowers. Every ATTACK_EVERY counted calls it also
 * uses one of four water attacks on the players in range. Every attack resolves within the same
 * call, so the attack timer is the only state kept between calls. Players join and leave the bar
 * only through the m_6457_ and m_6452_ overrides.
 */
package com.allenia.goldswands.dragons;

import com.allenia.goldswands.entity.IGoldsWandsBoss;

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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Water Dragon boss.
 */
public class WaterDragonBoss extends EnderDragon implements IGoldsWandsBoss {

    /**
     * Distance the player scan box extends beyond the block at m_287165_() on every side.
     */
    private static final double FIGHT_RANGE = 64;
    private static final int ATTACK_EVERY = 160;

    private final ServerBossEvent bossEvent = new ServerBossEvent(m_5446_(),
            BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * The first attack comes after 100 counted calls and later ones after 160; only calls with a
     * player in range count.
     */
    private int attackTimer = 100;

    public WaterDragonBoss(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_31167_() {
        return EnderDragon.m_31167_()
                .m_22268_(Attributes.f_22276_, 1200.0D);
    }

    @Override
    public boolean m_6785_(double dist) {
        // Never despawns, however far away the players are.
        return false;
    }


    /**
     * Both overrides run the superclass first and then pass the same player to bossEvent.
     */
    @Override
    public void m_6457_(ServerPlayer player) { super.m_6457_(player); bossEvent.m_6543_(player); }
    @Override
    public void m_6452_(ServerPlayer player) { super.m_6452_(player); bossEvent.m_6539_(player); }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // The rest runs only on the server and only while m_21224_ is false.
        if (!(m_9236_() instanceof ServerLevel level) || m_21224_()) return;

        bossEvent.m_142711_(m_21223_() / m_21233_());
        // This runs before the player scan, so blocks break on every call even with no one in
        // range.
        WaterDragonPowers.breakIceAndSnow(level, this);

        List<Player> players = level.m_6443_(Player.class, new AABB(m_287165_()).m_82400_(FIGHT_RANGE),
                p -> p.m_6084_() && !p.m_5833_() && !p.m_7500_());
        if (players.isEmpty()) return;

        // With an empty scan, the return above skips this decrement and pauses the countdown.
        if (--attackTimer > 0) return;
        attackTimer = ATTACK_EVERY;

        // m_188503_(4) picks the attack; values outside 0 to 2 fall to Frozen Prison.
        switch (f_19796_.m_188503_(4)) {
            case 0 -> { // Tsunami Breath
                Player t = players.get(f_19796_.m_188503_(players.size()));
                level.m_8767_(ParticleTypes.f_123769_, t.m_20185_(), t.m_20186_() + 0.5, t.m_20189_(), 200, 5, 0.5, 5, 0.5);
                level.m_8767_(ParticleTypes.f_123772_, t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 80, 4, 1, 4, 0.1);
                m_5496_(SoundEvents.f_11917_, 5.0F, 0.6F);
                // This scan checks only m_6084_ within 10 of the target's block. Players dropped
                // from the fighter list by m_5833_ or m_7500_ are still hit, and so are players
                // beyond FIGHT_RANGE.
                for (Player p : level.m_6443_(Player.class, new AABB(t.m_20183_()).m_82400_(10), LivingEntity::m_6084_)) {
                    p.m_6469_(m_269291_().m_269333_(this), 6.0F);
                    // The offset from t has its vertical part multiplied by zero. The target t has
                    // a zero offset from itself, so the fallback below gives it a random direction
                    // built from values between -0.5 and 0.5.
                    Vec3 away = p.m_20182_().m_82546_(t.m_20182_()).m_82542_(1, 0, 1);
                    if (away.m_82556_() < 0.01) away = new Vec3(f_19796_.m_188500_() - 0.5, 0, f_19796_.m_188500_() - 0.5);
                    away = away.m_82541_().m_82490_(1.6);
                    // The upward part of the push is a fixed 0.6, whatever the distance from t.
                    p.m_5997_(away.f_82479_, 0.6, away.f_82481_);
                    p.f_19864_ = true;
                }
            }
            case 1 -> { // Tidal Wave
                for (Player p : players) {
                    // h runs 0, 0.5 ... 5.5, so twelve particle bursts stack up over each player.
                    for (double h = 0; h < 6; h += 0.5) {
                        level.m_8767_(ParticleTypes.f_123769_, p.m_20185_(), p.m_20186_() + h, p.m_20189_(), 10, 0.3D, 0.1D, 0.3D, 0.1D);
                    }
                    level.m_8767_(ParticleTypes.f_123774_, p.m_20185_(), p.m_20186_(), p.m_20189_(), 40, 0.4D, 2.0D, 0.4D, 0.2D);
                    p.m_6469_(m_269291_().m_269333_(this), 6.0F);
                    // Every fighter gets the same upward push of 1.4 and no sideways push.
                    p.m_5997_(0, 1.4, 0);
                    p.f_19864_ = true;
                }
                m_5496_(SoundEvents.f_11775_, 5.0F, 0.6F);
            }
            case 2 -> { // Waterlance
                for (int i = 0; i < 6; i++) {
                    // Six lances pick independent random targets, so one player can be hit up to
                    // six times, 24 damage, in one attack.
                    Player p = players.get(f_19796_.m_188503_(players.size()));
                    Vec3 from = m_20182_();
                    Vec3 to = p.m_146892_();
                    // k from 0 to 16 inclusive gives 17 points on the line.
                    for (int k = 0; k <= 16; k++) {
                        Vec3 q = from.m_165921_(to, k / 16.0D);
                        level.m_8767_(ParticleTypes.f_175821_, q.f_82479_, q.f_82480_, q.f_82481_, 2, 0.05D, 0.05D, 0.05D, 0.0D);
                    }
                    p.m_6469_(m_269291_().m_269333_(this), 4.0F);
                    // Each hit reapplies MobEffects.f_19597_ for 20 ticks at amplifier 10.
                    p.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 20, 10), this);
                }
                m_5496_(SoundEvents.f_11983_, 4.0F, 1.4F);
            }
            default -> { // Frozen Prison
                for (Player p : players) {
                    level.m_8767_(ParticleTypes.f_175821_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 60, 1.2D, 1.0D, 1.2D, 0.05D);
                    p.m_6469_(m_269291_().m_269333_(this), 5.0F);
                    // Damage is dealt first, then freeze picks its duration through isBoss.
                    WaterDragonPowers.freeze(p);
                }
                m_5496_(SoundEvents.f_144205_, 4.0F, 0.6F);
            }
        }
    }
}
