/*
 * Stores one ItemStack per capability owner and exposes it through Forge's capability system as
 * SPELL_BOOK. getCapability returns a wrapper around this same object, so callers change the
 * stored stack directly through getSpellBook and setSpellBook. serializeNBT and deserializeNBT
 * save and reload the stack under the "spellBook" key.
 */
package com.allenia.goldswands.spellbookslot;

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

public class SpellBookCapabilityProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {

    public static final Capability<SpellBookCapabilityProvider> SPELL_BOOK =
            CapabilityManager.get(new CapabilityToken<>() {});

    private ItemStack spellBook = ItemStack.f_41583_;
    /**
     * Built once, so every getCapability call hands out the same wrapper.
     */
    private final LazyOptional<SpellBookCapabilityProvider> optional = LazyOptional.of(() -> this);

    public ItemStack getSpellBook() {
        return this.spellBook;
    }

    public void setSpellBook(ItemStack stack) {
        this.spellBook = stack;
    }

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // orEmpty returns the wrapper only when cap is SPELL_BOOK and returns an empty optional
        // for any other capability; side is ignored.
        return SPELL_BOOK.orEmpty(cap, this.optional);
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        // When this check fails, no key is written, so deserializeNBT later falls back to the
        // default stack.
        if (!this.spellBook.m_41619_()) {
            tag.m_128365_("spellBook", this.spellBook.m_41739_(new CompoundTag()));
        }
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        // A missing key resets the field to the same default it starts with and discards any stack
        // it held before.
        this.spellBook = nbt.m_128441_("spellBook")
                ? ItemStack.m_41712_(nbt.m_128469_("spellBook"))
                : ItemStack.f_41583_;
    }
}
