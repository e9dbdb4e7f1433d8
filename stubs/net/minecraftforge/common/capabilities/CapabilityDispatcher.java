// Stand-in for Forge's CapabilityDispatcher: the providers attached to one owner, asked in order; the serialisable ones are saved under their names.
package net.minecraftforge.common.capabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

public final class CapabilityDispatcher implements ICapabilitySerializable<CompoundTag> {
    private final List<ICapabilityProvider> caps = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final List<Runnable> listeners;

    /**
     * Forge's constructor also takes an optional parent provider, which is asked before the
     * attached ones; this stub has none.
     */
    public CapabilityDispatcher(Map<ResourceLocation, ICapabilityProvider> list, List<Runnable> listeners) {
        list.forEach((k, v) -> {
            caps.add(v);
            names.add(k.toString());
        });
        this.listeners = listeners;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        for (ICapabilityProvider c : caps) {
            LazyOptional<T> ret = c.getCapability(cap, side);
            if (ret == null) throw new IllegalStateException("Provider " + c.getClass() + " returned null from getCapability");
            if (ret.isPresent()) return ret;
        }
        return LazyOptional.empty();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag serializeNBT() {
        CompoundTag nbt = new CompoundTag();
        for (int i = 0; i < caps.size(); i++)
            if (caps.get(i) instanceof INBTSerializable s) nbt.m_128365_(names.get(i), (Tag) s.serializeNBT());
        return nbt;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void deserializeNBT(CompoundTag nbt) {
        for (int i = 0; i < caps.size(); i++)
            if (caps.get(i) instanceof INBTSerializable s && nbt.m_128441_(names.get(i))) s.deserializeNBT(nbt.m_128423_(names.get(i)));
    }

    public void invalidate() { listeners.forEach(Runnable::run); }

    public boolean isEmpty() { return caps.isEmpty(); }
}
