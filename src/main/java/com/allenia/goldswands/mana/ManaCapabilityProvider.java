/*
 * Attaches one ManaCapability to a player. MANA is the capability key every mana reader asks for,
 * getCapability answers only for it, and the pool's state is saved and loaded with the player as
 * ManaCapability's CompoundTag.
 */
package com.allenia.goldswands.mana;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ManaCapabilityProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {

    public static final Capability<IManaCapability> MANA =
            CapabilityManager.get(new CapabilityToken<>() {});

    private final ManaCapability mana = new ManaCapability();
    private final LazyOptional<IManaCapability> optional = LazyOptional.of(() -> this.mana);

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        return MANA.orEmpty(cap, this.optional);
    }

    @Override
    public CompoundTag serializeNBT() {
        return this.mana.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        this.mana.deserializeNBT(nbt);
    }
}
