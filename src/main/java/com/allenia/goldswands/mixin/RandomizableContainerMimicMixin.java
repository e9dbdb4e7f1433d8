/*
 * Hands a container's loot table to MimicSpawning.onLootAssigned once setLootTable has stored it,
 * so every container given a loot table rolls for a mimic.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.entity.MimicSpawning;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RandomizableContainerBlockEntity.class)
public abstract class RandomizableContainerMimicMixin {

    @Inject(method = "setLootTable(Lnet/minecraft/resources/ResourceLocation;J)V", at = @At("TAIL"))
    private void goldswands$rollMimic(ResourceLocation table, long seed, CallbackInfo ci) {
        MimicSpawning.onLootAssigned((RandomizableContainerBlockEntity) (Object) this, table);
    }
}
