/*
 * A gateway inside the domain that hands every player who enters it to DracosisDomain.sendBack. It
 * has a wider radius than the rift (2.5 against 1.6). On the server side it removes itself
 * silently once f_19797_ passes LIFETIME.
 */
package com.allenia.goldswands.domain;

import com.allenia.goldswands.entity.VoidGatewayEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A gateway in the domain that sends players back. */
public class DomainExitPortalEntity extends VoidGatewayEntity {

    /** Lifetime in ticks (10 minutes). */
    private static final int LIFETIME = 12000;

    public DomainExitPortalEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected double radius() {
        return 2.5D;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().m_5776_() && this.f_19797_ > LIFETIME) {
            this.m_146870_();
        }
    }

    @Override
    protected void onEnter(ServerPlayer p) {
        // This gateway stores no destination, so sendBack alone decides where the player goes.
        DracosisDomain.sendBack(p);
    }
}
