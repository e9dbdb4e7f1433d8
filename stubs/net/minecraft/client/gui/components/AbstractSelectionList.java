// Stand-in for Minecraft's AbstractSelectionList: keeps its entries, selection and scroll, and routes a click to the entry under the mouse; drawing is a no-op.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractContainerEventHandler implements Renderable {
    private final Minecraft minecraft;
    private final int itemHeight;
    private final int width;
    private final int height;
    private final int y0;
    private final int y1;
    private final int x0;
    private final int x1;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;
    private E selected;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        this.y0 = y0;
        this.y1 = y1;
        this.itemHeight = itemHeight;
        this.x0 = 0;
        this.x1 = width;
    }

    @Override
    public List<E> m_6702_() {
        return children;
    }

    protected void m_5988_(Collection<E> entries) {
        children.clear();
        selected = null;
        entries.forEach(this::m_7085_);
    }

    protected int m_7085_(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    private void setSelected(E entry) {
        this.selected = entry;
    }

    /** The top of an entry's row on the screen (scroll applied). */
    public int m_7610_(int index) {
        return y0 + 4 - (int) scrollAmount + index * itemHeight;
    }

    /** The left edge of the rows. */
    public int m_5747_() {
        return x0 + width / 2 - rowWidth() / 2;
    }

    public int m_5759_() {
        return rowWidth();
    }

    public int getItemHeight() {
        return itemHeight;
    }

    private int rowWidth() {
        // The row width is fixed and private, so a subclass that overrides m_5759_ changes neither
        // the rows' left edge nor which entry a click hits, unlike the game's list, where both use
        // the overridable row width.
        return 220;
    }

    private E entryAt(double mouseX, double mouseY) {
        int half = rowWidth() / 2;
        int center = x0 + width / 2;
        if (mouseX < center - half || mouseX > center + half) return null;
        int y = (int) Math.floor(mouseY - y0 + scrollAmount) - 4;
        int index = y / itemHeight;
        return y >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return mouseY >= y0 && mouseY <= y1 && mouseX >= x0 && mouseX <= x1;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!m_5953_(mouseX, mouseY)) return false;
        E entry = entryAt(mouseX, mouseY);
        if (entry != null && entry.m_6375_(mouseX, mouseY, button)) {
            // The dragging flag is not set on an entry click here, unlike the game's list, so a
            // later drag is not passed on to the entry.
            m_7522_(entry);
            setSelected(entry);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        double max = Math.max(0, children.size() * itemHeight - (y1 - y0 - 4));
        scrollAmount = Math.max(0, Math.min(max, scrollAmount - delta * itemHeight / 2.0));
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        @Override
        public void m_93692_(boolean focused) {
        }

        @Override
        public boolean m_93696_() {
            return false;
        }

        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovering, float partialTick);
    }
}
