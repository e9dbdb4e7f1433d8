package com.allenia.goldswands.mixin;

import com.allenia.goldswands.items.ModEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Summons extra lightning bolts for the mod's Channeling enchantment once a
 * thrown trident hits an entity: one bolt for each level above the first.
 *
 * <p>Each extra bolt:
 * <ul>
 * <li>Spawns at the target's block position.</li>
 * <li>Credits the thrower as the cause when the thrower is a player.</li>
 * </ul>
 *
 * <p>Server-side only; bolts are only summoned while it is thundering and
 * the target's position can see the sky.
 */
@Mixin(ThrownTrident.class)
public abstract class ThrownTridentChannelingMixin {

    /** The thrown trident's item stack. */
    @Shadow private ItemStack f_37555_;

    @Inject(method = "onHitEntity(Lnet/minecraft/world/phys/EntityHitResult;)V", at = @At("TAIL"))
    private void goldswands$extraChannelingBolts(EntityHitResult hitResult, CallbackInfo ci) {
        ThrownTrident self = (ThrownTrident) (Object) this;
        if (!(self.m_9236_() instanceof ServerLevel serverLevel)) return;
        if (!serverLevel.m_46470_()) return;

        int level = EnchantmentHelper.m_44843_(
                ModEnchantments.CHANNELING_V.get(), f_37555_);
        // Each level above the first adds one bolt: level 1 → none,
        // level 2 → one, level 3 → two.
        int extraBolts = level - 1;
        if (extraBolts <= 0) return;

        Entity target = hitResult.m_82443_();
        BlockPos pos = target.m_20183_();
        if (!serverLevel.m_45527_(pos)) return;

        Entity owner = self.m_19749_();
        for (int i = 0; i < extraBolts; i++) {
            LightningBolt bolt = EntityType.f_20465_.m_20615_(serverLevel);
            if (bolt == null) break;
            bolt.m_20219_(Vec3.m_82539_(pos));
            bolt.m_20879_(owner instanceof ServerPlayer serverPlayer ? serverPlayer : null);
            serverLevel.m_7967_(bolt);
        }
    }
}
