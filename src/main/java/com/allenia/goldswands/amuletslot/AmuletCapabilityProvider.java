/*
 * Gives each player a one-stack amulet store, exposed as a capability and saved with the player
 * through its NBT form.
 */
package com.allenia.goldswands.amuletslot;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Stores one amulet {@link ItemStack} on a player via a capability. */
public class AmuletCapabilityProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {

    /**
     * The capability handle, resolved from the type token; AmuletEvents attaches this provider to
     * every player.
     */
    public static final Capability<AmuletCapabilityProvider> AMULET =
            CapabilityManager.get(new CapabilityToken<>() {});

    private ItemStack amulet = ItemStack.f_41583_;
    /**
     * One lazy handle that always answers with this same instance.
     */
    private final LazyOptional<AmuletCapabilityProvider> optional = LazyOptional.of(() -> this);

    public ItemStack getAmulet() {
        return amulet;
    }

    public void setAmulet(ItemStack stack) {
        this.amulet = stack;
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Any other capability gets an empty result.
        return AMULET.orEmpty(cap, optional);
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        // An empty amulet writes no key, so an empty compound is saved.
        if (!amulet.m_41619_()) tag.m_128365_("amulet", amulet.m_41739_(new CompoundTag()));
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        // A missing key restores the empty stack rather than keeping an older value.
        amulet = nbt.m_128441_("amulet") ? ItemStack.m_41712_(nbt.m_128469_("amulet")) : ItemStack.f_41583_;
    }
}
