package com.allenia.goldswands.mixin;

import com.allenia.goldswands.entity.WildfireFireballDeflect;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.ForgeEventFactory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks {@link SmallFireball} {@code onHit} HEAD and asks {@link WildfireFireballDeflect} how to
 * resolve the hit: uninvolved hits run vanilla, double-damage hits are resolved here (entity burn +
 * double damage, or block fire), and any other outcome skips vanilla resolution entirely.
 */
@Mixin(SmallFireball.class)
public abstract class SmallFireballDeflectMixin {

    @Inject(
            method = "onHit(Lnet/minecraft/world/phys/HitResult;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void goldswands$deflect(HitResult result, CallbackInfo ci) {
        SmallFireball self = (SmallFireball) (Object) this;
        if (self.m_9236_().f_46443_) return;

        WildfireFireballDeflect.Outcome outcome = WildfireFireballDeflect.resolve(self, result);
        if (outcome == WildfireFireballDeflect.Outcome.NOT_INVOLVED) {
            return; // vanilla hit resolution proceeds untouched
        }

        ci.cancel();
        if (outcome != WildfireFireballDeflect.Outcome.RESOLVE_DOUBLE_DAMAGE) {
            return; // vanilla resolution skipped, nobody rolls damage
        }

        if (result instanceof EntityHitResult entityHit) {
            Entity entity = entityHit.m_82443_();
            Entity owner = self.m_19749_();
            // Set the target alight, remembering its previous burn.
            int fireTicks = entity.m_20094_();
            entity.m_20254_(5);
            if (!entity.m_6469_(self.m_269291_().m_269453_(self, owner), 10.0F)) {
                // Hit rejected: restore the original burn.
                entity.m_7311_(fireTicks);
            }
        } else if (result instanceof BlockHitResult blockHit) {
            Entity owner = self.m_19749_();
            if (owner instanceof Mob && !ForgeEventFactory.getMobGriefingEvent(self.m_9236_(), owner)) {
                // Mob-owned fireball whose griefing is disabled: leave the world intact.
            } else {
                BlockPos pos = blockHit.m_82425_().m_121945_(blockHit.m_82434_());
                if (self.m_9236_().m_46859_(pos)) {
                    self.m_9236_().m_46597_(pos, BaseFireBlock.m_49245_(self.m_9236_(), pos));
                }
            }
        }

        self.m_146870_();
    }
}
