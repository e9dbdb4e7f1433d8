// Stand-in for Forge's GuiOverlayManager: the HUD layers in drawing order, vanilla ones and those mods registered through RegisterGuiOverlaysEvent (init).
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class GuiOverlayManager {
    private static final List<NamedGuiOverlay> ORDERED = new ArrayList<>();

    public static List<NamedGuiOverlay> getOverlays() { return Collections.unmodifiableList(ORDERED); }

    /** Posts RegisterGuiOverlaysEvent on the mod bus and keeps the layer order it built (the client calls this once at start). */
    public static void init() {
        RegisterGuiOverlaysEvent event = FMLJavaModLoadingContext.get().postModEvent(new RegisterGuiOverlaysEvent());
        ORDERED.clear();
        ORDERED.addAll(event.getOrderedOverlays());
    }
}
