/*
 * Handles the mouse on container screens other than creative, at HIGHEST priority, and cancels
 * vanilla handling whenever it acts. A right-press with exactly one bag on the cursor starts a
 * drag. Static fields hold the drag flag, the pressed slot and the last cursor point, and visited
 * holds the slot indices clicked so far. Drag and release act only while dragging is set, so they
 * depend on a prior press, and release resets the flag and pressedSlot. Collecting sends vanilla
 * PICKUP right-clicks, while scrolling sends a dump packet to the server instead.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.items.BagOfHoldingItem;
import com.allenia.goldswands.network.BagOfHoldingDumpPacket;
import com.allenia.goldswands.network.ModNetwork;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Mouse handling for a single bag of holding carried on the cursor:
 *  - right-press and right-drag send one right-click to every filled slot passed over,
 *    each slot at most once per drag,
 *  - if nothing was collected, the release delivers a single right-click on the pressed slot,
 *  - scrolling over a slot holding a bag with an empty cursor asks the server to dump it.
 */
@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT)
public final class BagOfHoldingMouseEvents {

    private static final int RIGHT_BUTTON = 1;
    /** cursor distance (GUI px) between sampled points while dragging */
    private static final double DRAG_STEP = 6.0;

    private static boolean dragging;
    private static boolean pickedAny;
    private static Slot pressedSlot;
    private static double lastX;
    private static double lastY;

    private BagOfHoldingMouseEvents() {}

    /** container screens other than the creative inventory, otherwise null */
    private static AbstractContainerScreen<?> usable(Screen screen) {
        return screen instanceof AbstractContainerScreen<?> acs
                && !(screen instanceof CreativeModeInventoryScreen) ? acs : null;
    }

    private static boolean holdingBag(AbstractContainerScreen<?> screen) {
        ItemStack carried = screen.m_6262_().m_142621_();
        // Only a single bag counts; a carried stack of two or more leaves vanilla handling alone.
        return carried.m_41720_() instanceof BagOfHoldingItem && carried.m_41613_() == 1;
    }

    /**
     * Hit test in GUI-local coordinates over an 18 px box starting one pixel before the slot, e.g.
     * a slot at x 8 matches local x from 7 up to but not including 25. The first match in menu
     * order wins.
     */
    private static Slot slotAt(AbstractContainerScreen<?> screen, double mouseX, double mouseY) {
        double localX = mouseX - screen.getGuiLeft();
        double localY = mouseY - screen.getGuiTop();
        for (Slot slot : screen.m_6262_().f_38839_) {
            if (slot.m_6659_()
                    && localX >= slot.f_40220_ - 1 && localX < slot.f_40220_ + 17
                    && localY >= slot.f_40221_ - 1 && localY < slot.f_40221_ + 17) {
                return slot;
            }
        }
        return null;
    }

    /** one vanilla right-click (pickup) on the slot */
    private static void rightClick(AbstractContainerScreen<?> screen, Slot slot) {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91072_.m_171799_(
                screen.m_6262_().f_38840_, slot.f_40219_, RIGHT_BUTTON, ClickType.PICKUP, mc.f_91074_);
    }

    /** slot indices already clicked during the current drag */
    private static final Set<Integer> visited = new HashSet<>();

    private static void collect(AbstractContainerScreen<?> screen, double mouseX, double mouseY) {
        Slot slot = slotAt(screen, mouseX, mouseY);
        // visited.add returns false on a repeat, so each index is clicked at most once per drag.
        // Empty slots are skipped without being marked.
        if (slot == null || !slot.m_6657_() || !visited.add(slot.f_40219_)) return;
        rightClick(screen, slot);
        pickedAny = true;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPressed(ScreenEvent.MouseButtonPressed.Pre event) {
        AbstractContainerScreen<?> screen = usable(event.getScreen());
        if (screen == null) return;
        double mouseX = event.getMouseX();
        double mouseY = event.getMouseY();

        if (event.getButton() == RIGHT_BUTTON && holdingBag(screen)) {
            // A press counts if it lands on a slot or anywhere inside the GUI rectangle, so
            // pressing an empty area inside the GUI still starts a drag.
            boolean insideGui = mouseX >= screen.getGuiLeft() && mouseX < screen.getGuiLeft() + screen.getXSize()
                    && mouseY >= screen.getGuiTop() && mouseY < screen.getGuiTop() + screen.getYSize();
            pressedSlot = slotAt(screen, mouseX, mouseY);
            if (pressedSlot == null && !insideGui) return; // outside the GUI and no slot — let the click through
            dragging = true;
            pickedAny = false;
            visited.clear();
            lastX = mouseX;
            lastY = mouseY;
            // The pressed slot is collected at once, so a press on a filled slot sets pickedAny
            // and release adds no extra click.
            collect(screen, mouseX, mouseY);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDragged(ScreenEvent.MouseDragged.Pre event) {
        if (!dragging || event.getMouseButton() != RIGHT_BUTTON) return;
        event.setCanceled(true); // suppress vanilla's right-drag distribution
        AbstractContainerScreen<?> screen = usable(event.getScreen());
        // If the screen or carried bag changed mid-drag, drag events are still swallowed until
        // release.
        if (screen == null || !holdingBag(screen)) return;

        double curX = event.getMouseX();
        double curY = event.getMouseY();
        // Splits the move into samples at most 6 px apart so fast drags don't skip slots, e.g. a
        // 20 px move gives ceil(20 / 6) = 4 samples at t = 0.25, 0.5, 0.75 and 1.
        int steps = Math.max(1, (int) Math.ceil(Math.hypot(curX - lastX, curY - lastY) / DRAG_STEP));
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            collect(screen, lastX + (curX - lastX) * t, lastY + (curY - lastY) * t);
        }
        // The current point becomes the start of the next segment.
        lastX = curX;
        lastY = curY;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        if (!dragging || event.getButton() != RIGHT_BUTTON) return;
        dragging = false;
        event.setCanceled(true);
        AbstractContainerScreen<?> screen = usable(event.getScreen());
        if (screen != null && !pickedAny && pressedSlot != null && holdingBag(screen)) {
            rightClick(screen, pressedSlot); // nothing collected: deliver the press as a plain right-click
        }
        pressedSlot = null;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onScrolled(ScreenEvent.MouseScrolled.Pre event) {
        AbstractContainerScreen<?> screen = usable(event.getScreen());
        if (screen == null || !screen.m_6262_().m_142621_().m_41619_()) return;
        Slot slot = slotAt(screen, event.getMouseX(), event.getMouseY());
        if (slot == null || !(slot.m_7993_().m_41720_() instanceof BagOfHoldingItem)) return;
        // the server empties the bag in that menu slot
        ModNetwork.CHANNEL.sendToServer(new BagOfHoldingDumpPacket(screen.m_6262_().f_38840_, slot.f_40219_));
        // The scroll is cancelled only when a packet was sent; otherwise vanilla scrolling
        // proceeds.
        event.setCanceled(true);
    }
}
