/*
 * Mixin accessor interface that gives other code generated getters and setters for ThrownTrident's
 * private trident stack and dealt-damage flag, and static getters for two synced data keys.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Field access for {@link ThrownTrident}: the {@code tridentItem} payload, the {@code dealtDamage}
 * flag and the synced loyalty and foil data accessors.
 */
@Mixin(ThrownTrident.class)
public interface ThrownTridentAccessor {
    @Accessor("tridentItem")
    void goldswands$setTridentItem(ItemStack item);

    @Accessor("tridentItem")
    ItemStack goldswands$getTridentItem();

    @Accessor("dealtDamage")
    void goldswands$setDealtDamage(boolean dealtDamage);

    /**
     * Mixin replaces the bodies of these static accessors, so the AssertionError is reached only
     * if the accessor was never applied.
     */
    @Accessor("ID_LOYALTY")
    static EntityDataAccessor<Byte> goldswands$idLoyalty() {
        throw new AssertionError();
    }

    @Accessor("ID_FOIL")
    static EntityDataAccessor<Boolean> goldswands$idFoil() {
        throw new AssertionError();
    }
}
