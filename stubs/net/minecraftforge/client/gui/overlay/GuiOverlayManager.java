// Stand-in for Forge's GuiOverlayManager: the HUD layers in drawing order, vanilla ones and those mods registered.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public final class GuiOverlayManager {
    private static final List<NamedGuiOverlay> ORDERED = new ArrayList<>();

    public static List<NamedGuiOverlay> getOverlays() { return Collections.unmodifiableList(ORDERED); }

    public static NamedGuiOverlay findOverlay(ResourceLocation id) {
        for (NamedGuiOverlay o : ORDERED) if (o.id().equals(id)) return o;
        return null;
    }

    /** Replaces the order with the one a RegisterGuiOverlaysEvent built. */
    public static void set(List<NamedGuiOverlay> overlays) {
        ORDERED.clear();
        ORDERED.addAll(overlays);
    }
}
