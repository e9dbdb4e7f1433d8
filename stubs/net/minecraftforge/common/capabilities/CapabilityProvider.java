// Stand-in for Forge's CapabilityProvider: the base an owner (entity, stack, level, block entity) extends; on first use it posts AttachCapabilitiesEvent for its base class, then answers getCapability and saves/reads the attached providers (serializeCaps/deserializeCaps under the "ForgeCaps" key).
package net.minecraftforge.common.capabilities;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private final Class<B> baseClass;
    private CapabilityDispatcher capabilities;
    private CompoundTag pendingCaps;
    private boolean valid = true;

    protected CapabilityProvider(Class<B> baseClass) { this.baseClass = baseClass; }

    @SuppressWarnings("unchecked")
    protected final void gatherCapabilities() {
        if (capabilities != null) return;
        AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>(baseClass, (B) this);
        MinecraftForge.EVENT_BUS.post(event);
        Map<ResourceLocation, ICapabilityProvider> found = new LinkedHashMap<>(event.getCapabilities());
        capabilities = new CapabilityDispatcher(found, List.copyOf(event.getListeners()));
        if (pendingCaps != null) {
            capabilities.deserializeNBT(pendingCaps);
            pendingCaps = null;
        }
    }

    protected final CapabilityDispatcher getCapabilities() {
        gatherCapabilities();
        return capabilities;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (!valid) return LazyOptional.empty();
        return getCapabilities().getCapability(cap, side);
    }

    /** The attached providers' NBT, to be stored under "ForgeCaps" in the owner's NBT; null when none saves anything. */
    protected final CompoundTag serializeCaps() {
        CompoundTag tag = getCapabilities().serializeNBT();
        return tag.m_128456_() ? null : tag;
    }

    protected final void deserializeCaps(CompoundTag tag) {
        if (tag == null) return;
        if (capabilities == null) pendingCaps = tag;
        else capabilities.deserializeNBT(tag);
    }

    public void invalidateCaps() {
        valid = false;
        if (capabilities != null) capabilities.invalidate();
    }

    public void reviveCaps() { valid = true; }

    public boolean areCapsCompatible(CapabilityProvider<B> other) {
        return java.util.Objects.equals(serializeCaps(), other.serializeCaps());
    }
}
