/*
 * A gateway that removes itself after a set time and, when a player enters it, sends them either
 * home or to a stored point in the DracosisDomain level. leadTo stores that point, and onEnter
 * reads it to pick the route. Once f_19797_ passes LIFETIME, the server-side m_8119_ plays a sound
 * and removes the entity. Both tag overrides are empty, so toCastle is never written or read and a
 * reloaded rift always takes the home route.
 */
package com.allenia.goldswands.domain;

import com.allenia.goldswands.entity.VoidGatewayEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A short-lived gateway. Entering it leads a player to the castle in the
 * domain, or home when no castle is set.
 */
public class DimensionalRiftEntity extends VoidGatewayEntity {

    /** Lifetime in ticks. */
    public static final int LIFETIME = 200;

    @Nullable
    private Vec3 toCastle;    //the castle arrival point, or null to send the player home

    public DimensionalRiftEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Bind the gateway to the castle arrival point. */
    public void leadTo(@Nullable Vec3 castleArrival) {
        // Passing null selects the home route, and a later call replaces any earlier point.
        this.toCastle = castleArrival;
    }

    @Override
    protected double radius() {
        return 1.6D;
    }

    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        //gateways are not saved
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The check skips any level where m_5776_ is true; with LIFETIME 200, the gateway goes on
        // the first call that sees f_19797_ at 201.
        if (!this.m_9236_().m_5776_() && this.f_19797_ > LIFETIME) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11738_, SoundSource.PLAYERS, 1.0F, 1.4F);
            this.m_146870_();
        }
    }

    @Override
    protected void onEnter(ServerPlayer p) {
        if (this.toCastle == null) {
            DracosisDomain.sendHomeFromRift(p);
            return;
        }
        // If the domain level cannot be found, the player is not moved and no sound plays.
        ServerLevel domain = p.f_8924_.m_129880_(DracosisDomain.LEVEL);
        if (domain == null) {
            return;
        }
        // x and z each get their own draw from the player's m_217043_() source, so players can
        // land apart; y stays that of toCastle.
        DracosisDomain.move(p, domain, this.toCastle.m_82520_(
                p.m_217043_().m_188583_(), 0.0, p.m_217043_().m_188583_()), 180.0F);
        // The sound plays in the domain at the arrival point, not where the rift stands.
        domain.m_6263_(null, this.toCastle.f_82479_, this.toCastle.f_82480_, this.toCastle.f_82481_,
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 0.6F);
    }
}
