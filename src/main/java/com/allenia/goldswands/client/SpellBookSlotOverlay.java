/*
 * Draws a HUD panel of two stacked slots, the spell book with an amulet slot above it, as an
 * overlay registered above the vanilla hotbar. The overlay draws nothing while
 * ManaHudOverlay.shouldHide() is true or any screen is open. renderSlot reads the stacks from
 * SpellBookClientData and AmuletClientView on every frame and puts the panel on the side of the
 * hotbar away from the main arm. getSlotBounds repeats renderSlot's position arithmetic for the
 * book slot, so the two must change together.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.spellbookslot.SpellBookClientData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders the spell book slot beside the hotbar, with an amulet slot above it.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class SpellBookSlotOverlay {

    private static final int SLOT_SIZE = 22; // 20px content + 1px border on each side

    /**
     * Placeholder texture for an empty amulet slot, drawn as one 16x16 image.
     */
    private static final ResourceLocation EMPTY_AMULET_SLOT =
            new ResourceLocation("goldswands", "textures/gui/empty_amulet_slot.png");
    /**
     * Vertical pixels between the bottom of the amulet slot and the top of the book slot.
     */
    private static final int AMULET_GAP = 2;

    /**
     * Overlays are registered on the mod event bus, as the class annotation sets.
     */
    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "spell_book_slot",
                (gui, guiGraphics, partialTick, screenWidth, screenHeight) -> {
                    // Mana bar gone ⇒ this panel is gone too.
                    if (ManaHudOverlay.shouldHide()) return;
                    // Don't render on top of open screens
                    if (Minecraft.m_91087_().f_91080_ != null) return;
                    renderSlot(guiGraphics, screenWidth, screenHeight);
                });
    }

    private static void renderSlot(GuiGraphics guiGraphics, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        // Read on every frame from the main-arm option, so switching hands moves the panel at
        // once.
        boolean leftHanded = mc.f_91066_.m_232107_().m_231551_() == HumanoidArm.LEFT;

        // Beside the hotbar: left of it when right-handed, right of it when left-handed.
        int x = leftHanded ? (w / 2 + 97) : (w / 2 - 119);
        // The slot spans h-47..h-25; the two horizontal placements mirror each other about the
        // centre, w/2-119..w/2-97 and w/2+97..w/2+119, so with w = 480 x is 121 or 337.
        int y = h - 47;

        // One render type is reused for every fill below.
        RenderType rt = RenderType.m_286086_();

        // Amulet slot, directly above the spell book slot.
        int ay = y - SLOT_SIZE - AMULET_GAP;
        // The amulet slot is the same 22-pixel box at ay = y - 24; its contents are drawn after
        // the box so they sit on top of its fill.
        slotBox(guiGraphics, rt, x, ay);
        ItemStack amulet = AmuletClientView.amulet();
        if (amulet.m_41619_()) {
            // Placeholder texture inside the slot border, dimmed with a translucent overlay.
            guiGraphics.m_280163_(EMPTY_AMULET_SLOT, x + 3, ay + 3, 0, 0, 16, 16, 16, 16);
            // Alpha 0x66 lays about 40% black over the placeholder texture.
            guiGraphics.m_285944_(rt, x + 3, ay + 3, x + 19, ay + 19, 0x66000000);
        } else {
            // Items are inset 3 pixels, which leaves 2 pixels between the 16-pixel item and the
            // 1-pixel border on every side.
            guiGraphics.m_280203_(amulet, x + 3, ay + 3);
        }

        // Slot border: lighter top/left edges, darker bottom/right edges
        guiGraphics.m_285944_(rt, x, y, x + SLOT_SIZE, y + 1, 0xFF888888);         // top edge
        guiGraphics.m_285944_(rt, x, y + SLOT_SIZE - 1, x + SLOT_SIZE, y + SLOT_SIZE, 0xFF555555); // bottom edge
        guiGraphics.m_285944_(rt, x, y, x + 1, y + SLOT_SIZE, 0xFF888888);         // left edge
        guiGraphics.m_285944_(rt, x + SLOT_SIZE - 1, y, x + SLOT_SIZE, y + SLOT_SIZE, 0xFF555555); // right edge

        // Black translucent fill
        guiGraphics.m_285944_(rt, x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, 0xCC000000);

        // Spell book, or a darkened placeholder item when the slot is empty.
        ItemStack book = SpellBookClientData.spellBook();
        // Same 3-pixel inset as the amulet.
        int itemX = x + 3;
        int itemY = y + 3;
        if (book.m_41619_()) {
            // An empty book slot shows a fixed placeholder item, dimmed below by a fill of about
            // 67% black (alpha 0xAA).
            guiGraphics.m_280203_(new ItemStack(
                    Items.f_42517_), itemX, itemY);
            guiGraphics.m_285944_(rt, itemX, itemY, itemX + 16, itemY + 16, 0xAA000000);
        } else {
            guiGraphics.m_280203_(book, itemX, itemY);
            // This second pass with the font runs only for a real book stack.
            guiGraphics.m_280370_(mc.f_91062_, book, itemX, itemY);
        }
    }

    /** Draws a slot frame with a translucent dark fill. */
    private static void slotBox(GuiGraphics g, RenderType rt, int x, int y) {
        // Same colours and order as the inline book-slot border in renderSlot: light top and left
        // edges, dark bottom and right, then an interior of about 80% black (alpha 0xCC).
        g.m_285944_(rt, x, y, x + SLOT_SIZE, y + 1, 0xFF888888);
        g.m_285944_(rt, x, y + SLOT_SIZE - 1, x + SLOT_SIZE, y + SLOT_SIZE, 0xFF555555);
        g.m_285944_(rt, x, y, x + 1, y + SLOT_SIZE, 0xFF888888);
        g.m_285944_(rt, x + SLOT_SIZE - 1, y, x + SLOT_SIZE, y + SLOT_SIZE, 0xFF555555);
        g.m_285944_(rt, x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, 0xCC000000);
    }

    /** @return the spell book slot's bounds as {x0, y0, x1, y1}. */
    public static int[] getSlotBounds(int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        boolean leftHanded = mc.f_91066_.m_232107_().m_231551_() == HumanoidArm.LEFT;
        // Same formulas as renderSlot, so the bounds follow the handedness setting too.
        int x = leftHanded ? (screenWidth / 2 + 97) : (screenWidth / 2 - 119);
        int y = screenHeight - 47;
        // The far corner is x + 22, y + 22, the same end coordinates the border fills use.
        return new int[]{x, y, x + SLOT_SIZE, y + SLOT_SIZE};
    }
}
