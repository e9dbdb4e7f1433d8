/*
 * Overrides the max health of selected living entities and mirrors the result to clients.
 * getMaxHealth is post-processed on return in three stages: a fixed or computed base per entity
 * type, then an optional raid multiplier, then, on the client only, a value received through
 * SyncMaxHealthPacket.CLIENT replaces the result. On the server, each change to the override is
 * sent once to tracking clients, and the last sent value is cached per entity.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.entity.AbyssalMawEntity;
import com.allenia.goldswands.entity.AmalgamationEntity;
import com.allenia.goldswands.entity.DracosisBossEntity;
import com.allenia.goldswands.entity.DragonFightDirector;
import com.allenia.goldswands.entity.TheVoidEntity;
import com.allenia.goldswands.entity.VoidResearcherEntity;
import com.allenia.goldswands.entity.VoidScavengerEntity;
import com.allenia.goldswands.network.SyncMaxHealthPacket;
import com.allenia.goldswands.raid.RaidScaled;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityDracosisMaxHealthMixin implements RaidScaled, SyncMaxHealthPacket.Synced {

    /**
     * Raid health multiplier set through RaidScaled. The default of 0 means no scaling, because
     * only positive values are applied.
     */
    @Unique
    private float goldswands$raidHpMult;

    /**
     * Last value pushed to trackers. It starts at -1, the same marker that is sent for "no
     * override", so an entity without an override never sends a packet.
     */
    @Unique
    private float goldswands$syncedMax = -1f;

    @Override
    public float goldswands$syncedMaxHealth() {
        return goldswands$syncedMax;
    }

    @Override
    public float goldswands$raidHpMult() {
        return goldswands$raidHpMult;
    }

    @Override
    public void goldswands$setRaidHpMult(float mult) {
        goldswands$raidHpMult = mult;
    }

    @Inject(method = "getMaxHealth", at = @At("RETURN"), cancellable = true)
    private void goldswands$dracosisMaxHealth(CallbackInfoReturnable<Float> cir) {
        float value = cir.getReturnValueF();
        // The instanceof chain stops at the first matching type. The dragon gets 1200 only when
        // DragonFightDirector.hasReworkedHealth is true; otherwise it keeps the vanilla value.
        if ((Object) this instanceof DracosisBossEntity dracosis) {
            value = dracosis.maxHealthFor(value);
        } else if ((Object) this instanceof AmalgamationEntity) {
            value = 5100f;
        } else if ((Object) this instanceof VoidResearcherEntity) {
            value = 3000f;
        } else if ((Object) this instanceof VoidScavengerEntity) {
            value = 7500f;
        } else if ((Object) this instanceof AbyssalMawEntity) {
            value = 9000f;
        } else if ((Object) this instanceof TheVoidEntity) {
            value = 1.0E6f;
        } else if ((Object) this instanceof EnderDragon dragon
                && DragonFightDirector.hasReworkedHealth(dragon)) {
            value = 1200f;
        }
        // Scaling applies after the base override. For example, a VoidResearcherEntity with a
        // multiplier of 1.5 reports 3000 × 1.5 = 4500, and with no base override the multiplier
        // scales the vanilla value.
        if (goldswands$raidHpMult > 0f) {
            value *= goldswands$raidHpMult;
        }
        LivingEntity self = (LivingEntity) (Object) this;
        // On the client, a synced value looked up by the id from m_19879_ takes precedence over
        // the whole local calculation, including the raid multiplier.
        if (self.m_9236_() != null && self.m_9236_().m_5776_()) {
            Float synced = SyncMaxHealthPacket.CLIENT.get(self.m_19879_());
            if (synced != null) {
                value = synced;
            }
        } else if (self.m_9236_() != null && self.isAddedToWorld()) {
            // Push the overridden max health (or -1 when not overridden) to
            // tracking clients whenever it changes.
            float want = value != cir.getReturnValueF() ? value : -1f;
            // Comparing against the cached value means a packet is sent only when the override
            // changes, not on every getMaxHealth call. For example, a multiplier that changes from
            // 1.0 to 2.0 on a 3000 base sends 6000 once. An override that happens to equal the
            // vanilla value is sent as -1.
            if (want != goldswands$syncedMax) {
                goldswands$syncedMax = want;
                SyncMaxHealthPacket.sendToTrackers(self, want);
            }
        }
        // The result is replaced only when it differs, so unaffected entities keep the exact
        // vanilla return.
        if (value != cir.getReturnValueF()) {
            cir.setReturnValue(value);
        }
    }
}
