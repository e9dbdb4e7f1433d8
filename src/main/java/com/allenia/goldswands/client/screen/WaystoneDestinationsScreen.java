/*
 * Shows a client-side list of waystone destinations from OpenWaystoneDestinationsPacket entries,
 * filtered live by a search box. Each text change calls refreshList, which rebuilds the rows from
 * the full entry list. Left-clicking a row sends a RequestWaystoneTeleportPacket with that entry's
 * id and then closes the screen through m_7379_. The header shows the title and the current
 * location, and a gray message fills the list area when no rows remain.
 */
package com.allenia.goldswands.client.screen;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.OpenWaystoneDestinationsPacket;
import com.allenia.goldswands.network.RequestWaystoneTeleportPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Waystone destination picker with a search box. The current location is shown above the search
 * bar. Selecting an entry sends a RequestWaystoneTeleportPacket to the server and closes the screen.
 */
public class WaystoneDestinationsScreen extends Screen {
    private static final int ENTRY_HEIGHT = 20;
    /**
     * Rows run from y 56 down to 12 px above the bottom edge, just below the search box, which
     * sits at y 32 and is 20 tall.
     */
    private static final int LIST_TOP = 56;
    private static final int BOTTOM_MARGIN = 12;

    private final String currentName;
    /**
     * The unfiltered entries, kept for the screen's life. Every refresh filters from these, so
     * clearing the search brings back all rows.
     */
    private final List<OpenWaystoneDestinationsPacket.Entry> allEntries;
    private EditBox searchBox;
    private DestinationList list;

    public WaystoneDestinationsScreen(String currentName,
                                      List<OpenWaystoneDestinationsPacket.Entry> entries) {
        super(Component.m_237113_("Select your destination"));
        this.currentName = currentName;
        this.allEntries = entries;
    }

    @Override
    protected void m_7856_() {
        int boxWidth = 200;
        // The box is 200 wide and centered horizontally, so on a 400-wide screen it starts at x
        // 100.
        this.searchBox = new EditBox(this.f_96547_, this.f_96543_ / 2 - boxWidth / 2, 32,
                boxWidth, 20, Component.m_237113_("Search"));
        // Rebuilds the rows on every edit of the search text.
        this.searchBox.m_94151_(text -> refreshList());
        this.m_142416_(this.searchBox);
        this.m_264313_(this.searchBox);

        this.list = new DestinationList(this.f_96541_, this.f_96543_, this.f_96544_,
                LIST_TOP, this.f_96544_ - BOTTOM_MARGIN, ENTRY_HEIGHT);
        this.m_142416_(this.list);

        // Must come after the list is created, because refreshList writes into this.list. With the
        // query still empty, this first call fills the list with every entry.
        refreshList();
    }

    private void refreshList() {
        // Trimming and lowercasing make a query of " Mine " match a name such as "Old Mine".
        String query = this.searchBox.m_94155_().trim().toLowerCase();
        List<DestinationEntry> filtered = new ArrayList<>();
        for (OpenWaystoneDestinationsPacket.Entry e : allEntries) {
            // An empty query keeps every entry. Otherwise the test is a case-insensitive substring
            // match on the name only, so labels are not searched.
            if (!query.isEmpty() && !e.name().toLowerCase().contains(query)) {
                continue;
            }
            // Each callback captures its own entry e, so the id sent is the clicked row's. The
            // screen closes only after the send call.
            filtered.add(new DestinationEntry(e.name(), e.label(), () -> {
                ModNetwork.CHANNEL.sendToServer(new RequestWaystoneTeleportPacket(e.id()));
                m_7379_();
            }));
        }
        this.list.setEntries(filtered);
    }

    @Override
    public void m_7379_() {
        // Clears the current screen rather than returning to any earlier one.
        Minecraft.m_91087_().m_91152_(null);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);
        guiGraphics.m_280653_(this.f_96547_,
                Component.m_237113_("Current Location: " + this.currentName)
                        .m_130940_(ChatFormatting.YELLOW),
                this.f_96543_ / 2, 20, 0xFFFF55);

        // Shown whenever the filtered list is empty, including when a search matches nothing. Its
        // y is the middle of the list area: on a 240-tall screen, (56 + 228) / 2 = 142.
        if (this.list.m_6702_().isEmpty()) {
            guiGraphics.m_280653_(this.f_96547_,
                    Component.m_237113_("No other waystones found."),
                    this.f_96543_ / 2, (LIST_TOP + (this.f_96544_ - BOTTOM_MARGIN)) / 2, 0xAAAAAA);
        }
    }

    private static final class DestinationList extends ObjectSelectionList<DestinationEntry> {
        DestinationList(Minecraft minecraft, int width, int height,
                        int y0, int y1, int itemHeight) {
            super(minecraft, width, height, y0, y1, itemHeight);
        }

        void setEntries(List<DestinationEntry> entries) {
            this.m_5988_(entries);
        }
    }

    /**
     * Single row: the waystone name on the left and its label right-aligned.
     */
    private static final class DestinationEntry extends ObjectSelectionList.Entry<DestinationEntry> {
        private final String name;
        private final String label;
        private final Runnable onSelect;

        DestinationEntry(String name, String label, Runnable onSelect) {
            this.name = name;
            this.label = label;
            this.onSelect = onSelect;
        }

        @Override
        public Component m_142172_() {
            return Component.m_237113_(name);
        }

        @Override
        public void m_6311_(GuiGraphics guiGraphics, int index, int top, int left,
                           int width, int height, int mouseX, int mouseY,
                           boolean hovered, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;

            // (height - 8) / 2 centers the text, taken as 8 px tall, within the row. A 20 px row
            // puts it 6 px below the top.
            guiGraphics.m_280488_(font, name, left + 6, top + (height - 8) / 2, 0xFFFFFF);

            // Right-aligns the label with a 6 px margin that mirrors the name's left padding. With
            // left 50, width 220 and a 30 px label, it starts at x 234.
            int labelWidth = font.m_92895_(label);
            guiGraphics.m_280488_(font, label,
                    left + width - labelWidth - 6,
                    top + (height - 8) / 2, 0xAAAAAA);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Only mouse button 0 selects a row and consumes the click. Any other button returns
            // false, leaving the click unhandled here.
            if (button == 0) {
                onSelect.run();
                return true;
            }
            return false;
        }

    }
}
