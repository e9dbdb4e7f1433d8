package com.allenia.goldswands.mixin;

import com.allenia.goldswands.entity.WildfireFireballDeflect;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.ForgeEventFactory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server-side hit handling for large fireballs that {@link WildfireFireballDeflect#resolve}
 * marks as involved: vanilla's hit is cancelled. For
 * {@code RESOLVE_DOUBLE_DAMAGE} a struck entity takes 12 extra explosion damage, the
 * fireball explodes at twice its explosion power and is then removed.
 */
@Mixin(LargeFireball.class)
public abstract class LargeFireballDeflectMixin {

    @Shadow
    private int f_37197_;

    @Inject(method = "onHit(Lnet/minecraft/world/phys/HitResult;)V", at = @At("HEAD"), cancellable = true)
    private void goldswands$deflect(HitResult result, CallbackInfo ci) {
        LargeFireball self = (LargeFireball) (Object) this;
        if (self.m_9236_().f_46443_) {
            return;
        }
        WildfireFireballDeflect.Outcome outcome = WildfireFireballDeflect.resolve(self, result);
        if (outcome == WildfireFireballDeflect.Outcome.NOT_INVOLVED) {
            return; // unrelated fireball: let it explode normally
        }
        ci.cancel(); // vanilla hit handling is skipped for every involved fireball

        if (outcome == WildfireFireballDeflect.Outcome.RESOLVE_DOUBLE_DAMAGE) {
            // extra damage to a directly struck entity, then a double-power blast
            if (result instanceof EntityHitResult ehr) {
                Entity target = ehr.m_82443_();
                Entity cause = self.m_19749_();
                float bonus = 12.0F;
                target.m_6469_(self.m_269291_().m_269453_(self, cause), bonus);
            }
            Level level = self.m_9236_();
            boolean mobGriefing = ForgeEventFactory.getMobGriefingEvent(level, self.m_19749_());
            level.m_255391_(self, self.m_20185_(), self.m_20186_(), self.m_20189_(),
                    this.f_37197_ * 2.0F, mobGriefing,
                    Level.ExplosionInteraction.MOB);
            self.m_146870_();
        }
    }
}
