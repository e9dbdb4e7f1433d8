// Stand-in for Forge's RegisterGuiOverlaysEvent: builds the HUD layer order (vanilla layers first; mods insert above/below a layer or above/below all) (mod bus).
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
    private final List<NamedGuiOverlay> ordered = new ArrayList<>();

    public RegisterGuiOverlaysEvent() {
        for (VanillaGuiOverlay v : VanillaGuiOverlay.values()) ordered.add(v.type());
    }

    /**
     * No duplicate check is made, so the same id can be inserted twice; Forge's event rejects an
     * id that is already registered.
     */
    private ResourceLocation id(String id) { return new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id); }

    private int indexOf(ResourceLocation other) {
        for (int i = 0; i < ordered.size(); i++) if (ordered.get(i).id().equals(other)) return i;
        throw new IllegalArgumentException("Attempted to order against an unregistered overlay: " + other);
    }

    public void registerBelowAll(String id, IGuiOverlay overlay) { ordered.add(0, new NamedGuiOverlay(id(id), overlay)); }

    public void registerBelow(ResourceLocation other, String id, IGuiOverlay overlay) { ordered.add(indexOf(other), new NamedGuiOverlay(id(id), overlay)); }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) { ordered.add(indexOf(other) + 1, new NamedGuiOverlay(id(id), overlay)); }

    public void registerAboveAll(String id, IGuiOverlay overlay) { ordered.add(new NamedGuiOverlay(id(id), overlay)); }

    public List<NamedGuiOverlay> getOrderedOverlays() { return List.copyOf(ordered); }
}
