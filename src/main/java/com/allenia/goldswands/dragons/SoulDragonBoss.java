/*
 * Defines a dragon boss built on EnderDragon. On each server-side call of m_8107_ it updates its
 * boss bar, advances a pending delayed attack, and every ATTACK_EVERY counted calls picks one of
 * four attacks against the players in range. All attacks in a call share the player list from one
 * area scan. Only the delayed attack keeps state across calls, in marked and ruptureTimer. Players
 * reach the boss bar only through the m_6457_ and m_6452_ overrides.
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Soul Dragon boss.
 */
public class SoulDragonBoss extends EnderDragon implements IGoldsWandsBoss {

    /**
     * Distance the player scan box extends beyond the block at m_287165_() on every side.
     */
    private static final double FIGHT_RANGE = 64;
    /**
     * Calls between attacks after the first one; only calls with at least one player in range
     * count down.
     */
    private static final int ATTACK_EVERY = 160;

    private final ServerBossEvent bossEvent = new ServerBossEvent(m_5446_(),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * Counts down to the next attack; starting at 100 makes the first attack come after 100
     * counted calls, sooner than the later 160-call gap.
     */
    private int attackTimer = 100;
    /**
     * -1 means no rupture is pending; from 0 it counts the calls since players were marked.
     */
    private int ruptureTimer = -1;
    /**
     * Players marked by the delayed attack, held until it resolves; filled only in the default
     * branch and emptied on resolution.
     */
    private final List<Player> marked = new ArrayList<>();

    public SoulDragonBoss(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
    }

    /**
     * Starts from the EnderDragon attribute builder and sets Attributes.f_22276_ to 1200.
     */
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
     * Both overrides keep the superclass behaviour and then pass the same player to bossEvent, so
     * its player set follows the dragon's own.
     */
    @Override
    public void m_6457_(ServerPlayer player) { super.m_6457_(player); bossEvent.m_6543_(player); }
    @Override
    public void m_6452_(ServerPlayer player) { super.m_6452_(player); bossEvent.m_6539_(player); }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Everything below runs only on the server and stops once m_21224_ is true, so a dead boss
        // neither attacks nor resolves a pending rupture.
        if (!(m_9236_() instanceof ServerLevel level) || m_21224_()) return;

        // Bar progress is the ratio of m_21223_ to m_21233_; for example 600 of 1200 gives 0.5.
        bossEvent.m_142711_(m_21223_() / m_21233_());

        // Wither Rupture resolving
        if (ruptureTimer >= 0) {
            ruptureTimer++;
            for (Player p : marked) {
                level.m_8767_(ParticleTypes.f_123746_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 3, 0.3D, 0.5D, 0.3D, 0.01D);
            }
            if (ruptureTimer >= 30) {
                for (Player p : marked) {
                    // Marked players are held by reference, so any that fail m_6084_ by resolution
                    // time are skipped rather than hit.
                    if (!p.m_6084_()) continue;
                    level.m_8767_(ParticleTypes.f_123745_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 40, 0.5D, 0.8D, 0.5D, 0.08D);
                    p.m_6469_(m_269291_().m_269425_(), 7.0F);
                    ShadowDragonPowers.wither(p, this);
                }
                m_5496_(SoundEvents.f_12404_, 4.0F, 0.6F);
                // Clearing the list and resetting to -1 ends the attack; a new rupture starts only
                // when the default branch runs again.
                marked.clear();
                ruptureTimer = -1;
            }
        }

        // Fighters must pass m_6084_ and fail both m_5833_ and m_7500_; the scan is repeated on
        // every call.
        List<Player> players = level.m_6443_(Player.class, new AABB(m_287165_()).m_82400_(FIGHT_RANGE),
                p -> p.m_6084_() && !p.m_5833_() && !p.m_7500_());
        // With nobody in range the attack timer is paused, not reset.
        if (players.isEmpty()) return;

        // Pre-decrement: a timer at 1 becomes 0 and fires on this call.
        if (--attackTimer > 0) return;
        attackTimer = ATTACK_EVERY;

        // m_188503_(4) selects the branch; any value other than 0, 1 or 2 lands in the default
        // rupture.
        switch (f_19796_.m_188503_(4)) {
            case 0 -> { // Wither Barrage
                for (int i = 0; i < 5; i++) {
                    // Each of the five skulls picks its own target, so one player can receive
                    // several.
                    Player t = players.get(f_19796_.m_188503_(players.size()));
                    Vec3 from = m_20182_().m_82520_(0, 2, 0);
                    // The direction is the raw offset from the spawn point two blocks above the
                    // dragon to the target's m_146892_() point, passed unscaled.
                    Vec3 dir = t.m_146892_().m_82546_(from);
                    WitherSkull skull = new WitherSkull(level, this, dir.f_82479_, dir.f_82480_, dir.f_82481_);
                    skull.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
                    level.m_7967_(skull);
                }
                m_5496_(SoundEvents.f_12558_, 4.0F, 0.8F);
            }
            case 1 -> { // Soul Lance
                Player t = players.get(f_19796_.m_188503_(players.size()));
                Vec3 from = m_20182_();
                Vec3 to = t.m_146892_();
                for (int k = 0; k <= 30; k++) {
                    // k runs from 0 to 30 inclusive, giving 31 points; k = 15 is the midpoint.
                    Vec3 p = from.m_165921_(to, k / 30.0D);
                    level.m_8767_(ParticleTypes.f_123745_, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.05D, 0.05D, 0.05D, 0.0D);
                }
                t.m_6469_(m_269291_().m_269425_(), 8.0F);
                ShadowDragonPowers.wither(t, this);
                m_5496_(SoundEvents.f_11739_, 4.0F, 0.5F);
            }
            case 2 -> { // Soul Siphon
                float drained = 0;
                for (Player p : players) {
                    Vec3 from = p.m_146892_();
                    Vec3 to = m_20182_();
                    for (int k = 0; k <= 16; k++) {
                        Vec3 q = from.m_165921_(to, k / 16.0D);
                        level.m_8767_(ParticleTypes.f_123746_, q.f_82479_, q.f_82480_, q.f_82481_, 1, 0, 0, 0, 0);
                    }
                    // Only hits that m_6469_ accepts count toward healing. With three players and
                    // two hits landing, drained is 8 and 16 goes to m_5634_.
                    if (p.m_6469_(m_269291_().m_269425_(), 4.0F)) drained += 4.0F;
                }
                m_5634_(drained * 2);
                m_5496_(SoundEvents.f_12404_, 4.0F, 1.2F);
            }
            default -> { // Wither Rupture (delayed)
                // Clearing first replaces any earlier list instead of adding duplicates.
                marked.clear();
                marked.addAll(players);
                ruptureTimer = 0;
                m_5496_(SoundEvents.f_215762_, 4.0F, 0.6F);
            }
        }
    }
}
