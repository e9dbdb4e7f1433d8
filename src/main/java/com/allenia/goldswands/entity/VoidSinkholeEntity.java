/*
 * A stationary pit entity counts its remaining life down once per server tick, emits circling
 * particles and a repeating sound, and at zero plays a closing sound and removes itself. The
 * remaining life is saved under "Life", so a reloaded pit resumes its countdown. openness combines
 * age and remaining life into a 0..1 factor. The static helpers over and pull take a player,
 * search for pits around that player and, in pull, change only the player's velocity, scaled by
 * openness so a pit pulls weakly while opening or closing.
 */
package com.allenia.goldswands.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Void Sinkhole: a pit hole that opens over one second, pulls nearby players in,
 * and closes over its last five seconds. Does NOT attack directly.
 */
public class VoidSinkholeEntity extends Entity {

    /** Total lifetime in ticks (3 minutes). */
    public static final int LIFETIME = 3600;

    /** Pull radius and actual "hole" radius. */
    public static final double PULL_RADIUS = 10.0;
    public static final double HOLE_RADIUS = 3.5;

    /**
     * Initialised to LIFETIME so a fresh pit gets the full countdown; only the server decrements
     * it, so the client copy never counts down.
     */
    private int life = LIFETIME;

    public VoidSinkholeEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override protected void m_8097_() {}

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }

    @Override protected void m_7378_(CompoundTag tag) {
        // A tag without "Life" falls back to LIFETIME, so such a pit restarts its full countdown
        // instead of expiring at once.
        this.life = tag.m_128441_("Life") ? tag.m_128451_("Life") : LIFETIME;
    }
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Life", life);
    }

    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /** 0..1 opening/closing "hole size" factor based on tick age and remaining life. */
    public float openness(float partialTick) {
        // Example: at age 10, open is 0.5; with life 50, close is 0.5; mid-life both exceed 1 and
        // are capped, giving 1. partialTick is subtracted from life because life counts down while
        // age counts up, and the outer max clamps to 0 once life goes negative.
        float age = this.f_19797_ + partialTick;
        float open  = Math.min(1f, age / 20f);            // 1s open
        float close = Math.min(1f, (life - partialTick) / 100f); // 5s close
        return Math.max(0f, Math.min(open, close));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Level level = this.m_9236_();
        // Clients return here, so life and the effects below change only on the server.
        if (level.f_46443_) return;

        // Pre-decrement: a pit with life 1 reaches 0 on this call, plays its closing sound and is
        // removed before any particles are sent.
        if (--life <= 0) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11860_, SoundSource.HOSTILE, 1.5F, 1.6F);
            this.m_146870_();
            return;
        }
        if (level instanceof ServerLevel sl) {
            // Swirling void particles circling the pit.
            double t = this.f_19797_ * 0.35;
            for (int i = 0; i < 3; i++) {
                double a = t + i * Math.PI * 2 / 3.0;
                double r = HOLE_RADIUS * (0.4 + 0.6 * ((this.f_19797_ + i * 7) % 20) / 20.0);
                sl.m_8767_(ParticleTypes.f_123760_,
                        m_20185_() + Math.cos(a) * r, m_20186_() + 0.2, m_20189_() + Math.sin(a) * r,
                        1, 0, -0.3, 0, 0.1);
            }
            // Fires at age 0 and then every 40 ticks.
            if (this.f_19797_ % 40 == 0) {
                sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        SoundEvents.f_12286_, SoundSource.HOSTILE, 1.2F, 0.5F);
            }
        }
    }

    /** True if the player's XZ is within a hole footprint and the player is not far above it. */
    public static boolean over(Player player) {
        Level level = player.m_9236_();
        // The box reaches 4.5 blocks sideways, covering HOLE_RADIUS 3.5 plus the player's width,
        // and 140 vertically; the test below then accepts any player less than 10 blocks above a
        // pit's base, including any player lower than the pit inside the box.
        AABB box = player.m_20191_().m_82377_(4.5, 140, 4.5);
        for (VoidSinkholeEntity s : level.m_45976_(VoidSinkholeEntity.class, box)) {
            double dx = player.m_20185_() - s.m_20185_();
            double dz = player.m_20189_() - s.m_20189_();
            // Squared distances are compared, which avoids a square root; the first pit that
            // matches returns true.
            if (dx * dx + dz * dz < HOLE_RADIUS * HOLE_RADIUS
                    && player.m_20186_() < s.m_20186_() + 10) return true;
        }
        return false;
    }

    /** Applies inward and swirling pull toward a nearby sinkhole, plus a downward pull inside the hole. */
    public static void pull(Player player) {
        Level level = player.m_9236_();
        AABB box = player.m_20191_().m_82377_(PULL_RADIUS, 12, PULL_RADIUS);
        for (VoidSinkholeEntity s : level.m_45976_(VoidSinkholeEntity.class, box)) {
            double dy = player.m_20186_() - s.m_20186_();
            // Only players from one block below to ten blocks above the pit's base are affected.
            if (dy < -1.0 || dy > 10.0) continue;
            Vec3 to = new Vec3(s.m_20185_() - player.m_20185_(), 0, s.m_20189_() - player.m_20189_());
            double d = to.m_82553_();
            // The search box is square, so its corners lie beyond PULL_RADIUS; this check narrows
            // the pull to a circle.
            if (d > PULL_RADIUS) continue;
            // Scaling every force by openness means a pit just spawned pulls nothing and the pull
            // fades over the last 100 ticks of life.
            float open = s.openness(0f);
            Vec3 v = player.m_20184_();
            // At the exact centre the direction cannot be normalised, so the inward and swirl
            // forces are skipped; the sinking step below still applies.
            if (d > 0.01) {
                Vec3 in = to.m_82490_(1.0 / d);
                // Inward pull grows stronger closer to the centre.
                double strength = 0.02 + 0.06 * (1.0 - d / PULL_RADIUS);
                strength *= open;
                // Rotating the inward unit vector by 90 degrees in XZ gives a tangent, so the
                // player circles the pit while being drawn in.
                Vec3 swirl = new Vec3(-in.f_82481_, 0, in.f_82479_);   // tangential rotation
                v = v.m_82549_(in.m_82490_(strength)).m_82549_(swirl.m_82490_(0.03 * open));
            }
            if (d < HOLE_RADIUS) {
                // Falling in the hole: sink fast.
                v = new Vec3(v.f_82479_ * 0.8, Math.min(v.f_82480_, -0.4 * open), v.f_82481_ * 0.8);
            }
            player.m_20256_(v);
            // Leaving after the first pit that passes the filters keeps overlapping pits from
            // stacking their forces; which pit wins follows the order of the search results.
            return; // one sinkhole at a time
        }
    }
}
