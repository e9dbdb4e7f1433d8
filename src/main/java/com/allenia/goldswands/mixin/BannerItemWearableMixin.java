/*
 * Overrides IForgeItem.canEquip on BannerItem, so a banner stack is accepted in EquipmentSlot.HEAD
 * and also in whatever slot Mob.m_147233_ returns for that stack.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeItem;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Makes banners wearable in the head slot, in addition to the slot vanilla
 * would pick for the stack.
 */
@Mixin(BannerItem.class)
public abstract class BannerItemWearableMixin implements IForgeItem {
    @Override
    public boolean canEquip(ItemStack stack, EquipmentSlot armorType, Entity entity) {
        // For example, asked about CHEST this returns true only if Mob.m_147233_ gives CHEST for
        // the stack, while HEAD is always accepted.
        return armorType == EquipmentSlot.HEAD
                || Mob.m_147233_(stack) == armorType;
    }
}
