/*
 * Stops experience orbs whose persistent data carries the GoldswandsBigXp key from merging with
 * any other orb.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.entity.ExperienceOrb;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Orbs tagged as big XP never merge, since a merge deletes one of the two
 * orbs.
 */
@Mixin(ExperienceOrb.class)
public abstract class ExperienceOrbBigXpMixin {

    @Inject(method = "canMerge(Lnet/minecraft/world/entity/ExperienceOrb;)Z",
            at = @At("HEAD"), cancellable = true)
    private void goldswands$noBigOrbMerge(ExperienceOrb other,
                                          CallbackInfoReturnable<Boolean> cir) {
        ExperienceOrb self = (ExperienceOrb) (Object) this;
        // Both orbs of the pair are checked, so a tagged orb is protected whether it is the one
        // asking or the one being asked about. If neither orb is tagged, the vanilla canMerge
        // result stands.
        if (self.getPersistentData().m_128441_("GoldswandsBigXp")
                || other.getPersistentData().m_128441_("GoldswandsBigXp")) {
            cir.setReturnValue(false);
        }
    }
}
