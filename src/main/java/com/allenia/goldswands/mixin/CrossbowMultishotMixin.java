/*
 * Adds server-side extra arrows for the MULTISHOT_V enchantment. The shot hook turns the
 * enchantment level into a count of extra arrows. For each one it fires the last charged
 * projectile through the vanilla shootProjectile, fanned out in alternating pairs. The two invoker
 * stubs only throw if the mixin was not applied.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.items.ModEnchantments;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fires the extra arrows of the extended Multishot enchantment
 * (ModEnchantments#MULTISHOT_V), using the last loaded projectile as a
 * template for each additional shot.
 */
@Mixin(CrossbowItem.class)
public abstract class CrossbowMultishotMixin {

    @Invoker("getChargedProjectiles")
    private static List<ItemStack> goldswands$getChargedProjectiles(ItemStack stack) {
        throw new UnsupportedOperationException("Mixin invoker not applied");
    }

    @Invoker("shootProjectile")
    private static void goldswands$shootProjectile(Level level, LivingEntity shooter, InteractionHand hand,
                                                   ItemStack crossbow, ItemStack projectile, float yaw, boolean trackOwner,
                                                   float speed, float accuracy, float projectileAngle) {
        throw new UnsupportedOperationException("Mixin invoker not applied");
    }

    /**
     * Injected just before performShooting calls onCrossbowShot. When level.f_46443_ is set it
     * returns at once, so extra arrows come only from the other side.
     */
    @Inject(method = "performShooting(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/InteractionHand;Lnet/minecraft/world/item/ItemStack;FF)V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/item/CrossbowItem;onCrossbowShot(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;)V"))
    private static void goldswands$extraMultishotArrows(Level level, LivingEntity shooter, InteractionHand hand,
                                                        ItemStack crossbow, float speed, float accuracy, CallbackInfo ci) {
        if (level.f_46443_) {
            return;
        }
        int extendedLevel = EnchantmentHelper.m_44843_(ModEnchantments.MULTISHOT_V.get(), crossbow);
        // Two extra arrows per level above the first
        int extraArrows = extendedLevel > 1 ? (extendedLevel - 1) * 2 : 0;
        if (extraArrows <= 0) {
            return;
        }

        List<ItemStack> loadedProjectiles = goldswands$getChargedProjectiles(crossbow);
        if (loadedProjectiles.isEmpty()) {
            return;
        }
        // With several charged projectiles, only the last one in the list serves as the template
        // for every extra shot.
        ItemStack template = loadedProjectiles.get(loadedProjectiles.size() - 1);
        // creativeInfinity is true only for a Player whose m_150110_().f_35937_ is set; any other
        // shooter gets false.
        boolean creativeInfinity = shooter instanceof Player player && player.m_150110_().f_35937_;
        RandomSource random = shooter.m_217043_();
        for (int i = 0; i < extraArrows; i++) {
            // Pairs at 20, 30, 40... degrees, fanned out to either side of center.
            float angle = 20.0f + 10.0f * (i / 2);
            if (i % 2 == 0) {
                angle = -angle;
            }
            // The first term lies between 1/2.3 ≈ 0.435 and 1/1.8 ≈ 0.556. With the 0.43 or 0.63
            // bonus, the value falls between about 0.87 and 1.19.
            float pitch = 1.0f / (random.m_188501_() * 0.5f + 1.8f) + (random.m_188499_() ? 0.63f : 0.43f);
            goldswands$shootProjectile(level, shooter, hand, crossbow, template.m_41777_(), pitch,
                    creativeInfinity, speed, accuracy, angle);
        }
    }
}
