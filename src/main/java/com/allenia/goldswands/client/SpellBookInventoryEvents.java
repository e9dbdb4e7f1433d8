/*
 * Adds a spell book slot to the player inventory screen on the Forge event bus. After the screen
 * renders, it draws a bevelled 16x16 slot at a fixed offset from the container's top-left, showing
 * SpellBookClientData.spellBook or an empty-tome icon. A left or right click inside that square
 * sends a ClickSpellBookSlotPacket to the server and cancels the click, so the screen does not
 * handle it as well. Both handlers share slotOffset to pick supported screens and the slot
 * position.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.network.ClickSpellBookSlotPacket;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.spellbookslot.SpellBookClientData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class SpellBookInventoryEvents {

    private static final ResourceLocation EMPTY_TOME_SLOT =
            new ResourceLocation("goldswands", "textures/gui/empty_tome_slot.png");

    /**
     * Offsets from the container's left and top edges, not from the screen corner.
     */
    private static final int INVENTORY_SLOT_X = 77;
    private static final int INVENTORY_SLOT_Y = 40;

    /**
     * Null means the screen has no slot; both handlers return on null, and their casts to
     * AbstractContainerScreen depend on this check.
     */
    private static int[] slotOffset(Screen screen) {
        if (screen instanceof InventoryScreen) return new int[]{ INVENTORY_SLOT_X, INVENTORY_SLOT_Y };
        return null;
    }

    @SubscribeEvent
    public static void onInventoryRender(ScreenEvent.Render.Post event) {
        // Using the Post event draws the slot over the finished screen.
        int[] offset = slotOffset(event.getScreen());
        if (offset == null) return;
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) event.getScreen();
        renderSlot(event.getGuiGraphics(),
                screen.getGuiLeft() + offset[0], screen.getGuiTop() + offset[1], Minecraft.m_91087_());
    }

    @SubscribeEvent
    public static void onMouseClick(ScreenEvent.MouseButtonPressed.Pre event) {
        int[] offset = slotOffset(event.getScreen());
        if (offset == null) return;
        // Only buttons 0 and 1 (left and right) are taken; others pass through to the screen.
        if (event.getButton() != 0 && event.getButton() != 1) return;

        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) event.getScreen();
        int x = screen.getGuiLeft() + offset[0];
        int y = screen.getGuiTop() + offset[1];
        double mx = event.getMouseX(), my = event.getMouseY();
        // With guiLeft 100 and guiTop 50 the slot is at 177,90 and clicks with x from 177 up to
        // but not including 193 hit it.
        if (mx >= x && mx < x + 16 && my >= y && my < y + 16) {
            ModNetwork.CHANNEL.sendToServer(new ClickSpellBookSlotPacket());
            event.setCanceled(true);
        }
    }

    private static void renderSlot(GuiGraphics gg, int x, int y, Minecraft mc) {
        // An 18x18 frame: dark top and left edges, white bottom and right edges, grey fill inside.
        gg.m_280509_(x - 1, y - 1, x + 17, y, 0xFF373737);
        gg.m_280509_(x - 1, y, x, y + 17, 0xFF373737);
        gg.m_280509_(x, y + 16, x + 17, y + 17, 0xFFFFFFFF);
        gg.m_280509_(x + 16, y - 1, x + 17, y + 17, 0xFFFFFFFF);
        gg.m_280509_(x, y, x + 16, y + 16, 0xFF8B8B8B);

        ItemStack book = SpellBookClientData.spellBook();
        if (book.m_41619_()) {
            // The placeholder texture is drawn whole, 16x16 from a 16x16 image.
            gg.m_280163_(EMPTY_TOME_SLOT, x, y, 0, 0, 16, 16, 16, 16);
            return;
        }
        gg.m_280203_(book, x, y);
        gg.m_280370_(mc.f_91062_, book, x, y);
    }
}
