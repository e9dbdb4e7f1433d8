/*
 * An ender-dragon boss with a boss bar and a timed attack roster, both driven from the per-step AI
 * hook. The two player hooks call super and then add the player to or remove the player from the
 * bar. Each step refreshes the bar from health. The attack timer only counts down while at least
 * one eligible player is within 64 blocks, and every 160 counted steps one of four attacks fires
 * at random. The sonic boom reuses ShadowDragonPowers.sonicBoom.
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
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The sculk dragon boss.
 *
 * <p>A vanilla {@link EnderDragon} with a boss bar that, while players are
 * near, periodically picks one of four attacks: a sonic boom, darkness,
 * a life drain that heals the dragon, or a volley of sculk strikes.
 */
public class SculkDragonBoss extends EnderDragon implements IGoldsWandsBoss {
    private static final double FIGHT_RANGE = 64.0;
    private static final int ATTACK_EVERY = 160;

    /**
     * The bar's title is this entity's name, read during field initialization.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            this.m_5446_(), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_6);
    /**
     * The first attack comes after 100 counted steps rather than the full 160.
     */
    private int attackTimer = 100;

    public SculkDragonBoss(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_31167_() {
        // Uses the ender dragon's attributes with one value raised to 1200.
        return EnderDragon.m_31167_().m_22268_(Attributes.f_22276_, 1200.0);
    }

    @Override
    public boolean m_6785_(double distance) {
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
        // Only an instance in a ServerLevel continues, so bar updates and attacks never run
        // client-side; it also stops once the second check holds.
        if (!(this.m_9236_() instanceof ServerLevel level) || this.m_21224_()) {
            return;
        }
        // Progress is current health over max health, so 600 of 1200 shows a half-full bar.
        this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
        // Eligible players are those within 64 blocks of a box at the dragon's position that also
        // pass the three checks in the filter.
        List<Player> players = level.m_6443_(Player.class,
                new AABB(this.m_287165_()).m_82400_(FIGHT_RANGE),
                p -> p.m_6084_() && !p.m_5833_() && !p.m_7500_());
        // With nobody eligible, the timer is frozen rather than reset, so a returning player
        // resumes the countdown where it stopped.
        if (players.isEmpty()) {
            return;
        }
        // The pre-decrement means the attack fires on the step the timer reaches 0, after which it
        // resets to 160.
        if (--this.attackTimer > 0) {
            return;
        }
        this.attackTimer = ATTACK_EVERY;
        // All four branches are equally likely; a roll of 3 lands in default.
        switch (this.f_19796_.m_188503_(4)) {
            case 0 -> {
                Player target = players.get(this.f_19796_.m_188503_(players.size()));
                // The range extends 2 blocks past the target point so the line fully crosses it.
                // The spare filter excludes every non-player, so only players on the line are
                // hurt.
                Vec3 from = this.m_20182_().m_82520_(0, 2, 0);
                Vec3 dir = target.m_146892_().m_82546_(from).m_82541_();
                ShadowDragonPowers.sonicBoom(level, this, this, from, dir,
                        from.m_82554_(target.m_146892_()) + 2.0, 12.0f, e -> !(e instanceof Player));
            }
            case 1 -> {
                for (Player p : players) {
                    // Every eligible player gets the effect for 160 ticks at amplifier 0, plus 3
                    // damage.
                    p.m_147207_(new MobEffectInstance(MobEffects.f_216964_, 160, 0), this);
                    p.m_6469_(this.m_269291_().m_269425_(), 3.0f);
                    level.m_8767_(ParticleTypes.f_235898_,
                            p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 20, 0.6, 0.8, 0.6, 0.02);
                }
                this.m_5496_(SoundEvents.f_215750_, 5.0f, 0.7f);
            }
            case 2 -> {
                // The heal is 4 per player whose damage call reported success, so with three
                // players of whom one took no damage, the dragon heals 8.
                float drained = 0.0f;
                for (Player p : players) {
                    Vec3 from = p.m_146892_();
                    Vec3 to = this.m_20182_();
                    // 17 particles, from k = 0 to 16, trace the line from each player to the
                    // dragon.
                    for (int k = 0; k <= 16; k++) {
                        Vec3 s = from.m_165921_(to, k / 16.0);
                        level.m_8767_(ParticleTypes.f_235900_, s.f_82479_, s.f_82480_, s.f_82481_, 1, 0, 0, 0, 0);
                    }
                    if (p.m_6469_(this.m_269291_().m_269425_(), 4.0f)) {
                        drained += 4.0f;
                    }
                }
                this.m_5634_(drained);
                this.m_5496_(SoundEvents.f_215762_, 4.0f, 1.0f);
            }
            default -> {
                // Each of the five strikes picks a random player independently, so the same player
                // may be chosen several times.
                for (int i = 0; i < 5; i++) {
                    Player target = players.get(this.f_19796_.m_188503_(players.size()));
                    Vec3 from = this.m_20182_();
                    Vec3 to = target.m_146892_();
                    for (int k = 0; k <= 20; k++) {
                        Vec3 s = from.m_165921_(to, k / 20.0);
                        level.m_8767_(ParticleTypes.f_235900_, s.f_82479_, s.f_82480_, s.f_82481_, 1, 0.05, 0.05, 0.05, 0);
                    }
                    target.m_6469_(this.m_269291_().m_269425_(), 4.0f);
                }
                this.m_5496_(SoundEvents.f_215753_, 4.0f, 0.6f);
            }
        }
    }
}
