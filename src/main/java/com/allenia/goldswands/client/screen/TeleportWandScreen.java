/*
 * Builds a client-side menu of teleport destinations and sends the chosen one to the server as a
 * request packet. The screen receives waystone and death entries from its caller and reads online
 * players from the client's connection. It turns all three into one list of rows in the order
 * players, deaths, then waystones, with a header above each non-empty group. Each clickable row
 * carries a Runnable that sends the matching packet and then clears the screen. While a
 * MechanicalTeleportationWandItem is held in either hand, a text box and Go button also send typed
 * coordinates through submitCoords.
 */
package com.allenia.goldswands.client.screen;

import com.allenia.goldswands.items.MechanicalTeleportationWandItem;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.OpenTeleportWandScreenPacket;
import com.allenia.goldswands.network.OpenWaystoneDestinationsPacket;
import com.allenia.goldswands.network.RequestTeleportToPlayerPacket;
import com.allenia.goldswands.network.RequestTeleportWandCoordsPacket;
import com.allenia.goldswands.network.RequestTeleportWandDeathPacket;
import com.allenia.goldswands.network.RequestTeleportWandWaystonePacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

/**
 * Teleport Wand menu: a scrollable list of teleport destinations — online players
 * first, then death points, then waystones. Selecting a row teleports you.
 * Opened by {@link com.allenia.goldswands.network.OpenTeleportWandScreenPacket}
 * and exited with ESC. A mechanical wand also gets a coordinate entry box.
 * <p>
 * Built on {@link ObjectSelectionList} so long lists scroll.
 */
public class TeleportWandScreen extends Screen {

    private static final int ENTRY_HEIGHT = 20;
    private static final int HEADER_HEIGHT = 14;
    private static final int LIST_TOP = 32;

    /**
     * Both lists are stored as given and only read during m_7856_, so whatever they hold at that
     * point fixes the Deaths and Waystones rows.
     */
    private final List<OpenWaystoneDestinationsPacket.Entry> waystoneEntries;
    private final List<OpenTeleportWandScreenPacket.DeathEntry> deathEntries;

    private WandList list;
    private EditBox coordsBox;
    /**
     * Set only when parsing finds fewer than three numbers, and drawn only while coordsBox exists;
     * it is never cleared, so it stays on screen after a later good entry until the screen closes.
     */
    private String coordsError = null;

    public TeleportWandScreen(List<OpenWaystoneDestinationsPacket.Entry> waystoneEntries,
                              List<OpenTeleportWandScreenPacket.DeathEntry> deathEntries) {
        super(Component.m_237113_("Teleportation Wand"));
        this.waystoneEntries = waystoneEntries;
        this.deathEntries = deathEntries;
    }

    /**
     * Recreates the list and every widget from scratch, so rows always reflect the current player
     * list and the two stored entry lists.
     */
    @Override
    protected void m_7856_() {
        // Mechanical wands leave room at the bottom for the coordinate box.
        boolean mechanical = holdingMechanical();
        // The list stops 68 px above the bottom for a mechanical wand and 40 px otherwise; with a
        // height of 240 that puts its bottom at 172 or 200, clear of the box row at height-58 and
        // the Cancel row at height-28.
        int bottom = mechanical ? 28 + 40 : 40;
        list = new WandList(this.f_96541_, this.f_96543_, this.f_96544_, LIST_TOP, this.f_96544_ - bottom);
        this.m_142416_(list);

        List<WandEntry> entries = new ArrayList<>();

        // Players, sorted by name, excluding yourself.
        List<WandEntry> playerRows = new ArrayList<>();
        Minecraft mc = Minecraft.m_91087_();
        // selfId stays null when there is no local player, and id.equals(null) is false, so no
        // player row is then skipped.
        UUID selfId = mc.f_91074_ != null ? mc.f_91074_.m_20148_() : null;
        if (mc.m_91403_() != null) {
            List<PlayerInfo> infos =
                    new ArrayList<>(mc.m_91403_().m_105142_());
            // Sorting a copy by name, ignoring case, gives a stable order without changing the
            // collection the connection returns.
            infos.sort(Comparator.comparing(
                    info -> info.m_105312_().getName(), String.CASE_INSENSITIVE_ORDER));
            for (PlayerInfo info : infos) {
                UUID id = info.m_105312_().getId();
                if (id.equals(selfId)) continue;
                String name = info.m_105312_().getName();
                // id and name are captured per iteration, so each row requests a teleport to its
                // own player even after the loop moves on.
                playerRows.add(new RowEntry(name, null, () -> {
                    ModNetwork.CHANNEL.sendToServer(new RequestTeleportToPlayerPacket(id));
                    TeleportWandScreen.this.m_7379_();
                }));
            }
        }
        // A header is added only when at least one other player is listed, so a solo session shows
        // no empty Players group.
        if (!playerRows.isEmpty()) {
            entries.add(new HeaderEntry("Players"));
            entries.addAll(playerRows);
        }

        // Recent death points for the wand.
        if (!deathEntries.isEmpty()) {
            entries.add(new HeaderEntry("Deaths"));
            for (OpenTeleportWandScreenPacket.DeathEntry e : deathEntries) {
                entries.add(new RowEntry(e.name(), e.label(), () -> {
                    // Death rows are identified to the server by their time value rather than by
                    // name or position.
                    ModNetwork.CHANNEL.sendToServer(new RequestTeleportWandDeathPacket(e.time()));
                    TeleportWandScreen.this.m_7379_();
                }));
            }
        }

        // Waystones last.
        if (!waystoneEntries.isEmpty()) {
            entries.add(new HeaderEntry("Waystones"));
            for (OpenWaystoneDestinationsPacket.Entry e : waystoneEntries) {
                entries.add(new RowEntry(e.name(), e.label(), () -> {
                    // Waystone rows send their entry id, so the label and name are display-only.
                    ModNetwork.CHANNEL.sendToServer(new RequestTeleportWandWaystonePacket(e.id()));
                    TeleportWandScreen.this.m_7379_();
                }));
            }
        }
        list.setRows(entries);

        if (mechanical) {
            // The box is at most 220 px wide and shrinks with the screen; the extra 54 px covers
            // the 4 px gap and the 50 px Go button. For a width of 320, boxW is 220 and x0 is 160
            // - 137 = 23, so Go spans 247 to 297.
            int boxW = Math.min(220, this.f_96543_ - 100);
            int x0 = this.f_96543_ / 2 - (boxW + 54) / 2;
            coordsBox = new EditBox(this.f_96547_, x0, this.f_96544_ - 58, boxW, 20,
                    Component.m_237113_("Coordinates"));
            coordsBox.m_94199_(256);
            coordsBox.m_257771_(Component.m_237113_("x y z  (or paste F3+C)")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            this.m_142416_(coordsBox);
            this.m_142416_(Button.m_253074_(Component.m_237113_("Go"), b -> submitCoords())
                    .m_252987_(x0 + boxW + 4, this.f_96544_ - 58, 50, 20).m_253136_());
        }

        this.m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), b -> this.m_7379_())
                .m_252987_(this.f_96543_ / 2 - 50, this.f_96544_ - 28, 100, 20).m_253136_());
    }

    /** Whether the local player is holding a Mechanical Teleportation Wand. */
    private static boolean holdingMechanical() {
        // Both hands are checked, so a mechanical wand held in either one gives the coordinate
        // row.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return false;
        return mc.f_91074_.m_21205_().m_41720_() instanceof MechanicalTeleportationWandItem
                || mc.f_91074_.m_21206_().m_41720_() instanceof MechanicalTeleportationWandItem;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Only when the box exists and its m_93696_ check passes do keys 257 and 335 submit; the
        // event is then consumed and not passed to the superclass.
        if (coordsBox != null && coordsBox.m_93696_() && (key == 257 || key == 335)) {
            submitCoords();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    /**
     * Matches an "in namespace:path" clause. Input is lowercased first, so only lowercase
     * characters are needed here.
     */
    private static final Pattern DIMENSION = Pattern.compile(
            "\\bin\\s+([a-z0-9_.-]+:[a-z0-9_./-]+)");
    /**
     * A token is either ~ with an optional signed offset, or a plain signed decimal such as "-3",
     * ".5" or "64.25".
     */
    private static final Pattern COORD = Pattern.compile(
            "~(-?\\d*\\.?\\d+)?|-?\\d*\\.?\\d+");

    /** Parses "x y z", "x y z in dimension:id", or pasted F3+C text, with ~ support. */
    private void submitCoords() {
        Minecraft mc = Minecraft.m_91087_();
        // Also guards the Go button path, where there may be no local player to take relative ~
        // values from.
        if (coordsBox == null || mc.f_91074_ == null) return;
        String text = coordsBox.m_94155_().trim().toLowerCase(Locale.ROOT);
        // Optional "in <namespace:path>" dimension.
        String dimension = "";
        Matcher dm = DIMENSION.matcher(text);
        if (dm.find()) {
            // The clause is cut out and replaced by a space, so digits inside the dimension id are
            // never read as coordinates and the numbers on either side stay separate tokens.
            dimension = dm.group(1);
            // Remove the dimension token so it isn't read as a coordinate.
            text = text.substring(0, dm.start()) + " " + text.substring(dm.end());
        }
        Matcher m = COORD.matcher(text);
        // Player x, y and z are the bases for ~ tokens, matched to axes by token position.
        double[] base = {mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_()};
        double[] out = new double[3];
        int n = 0;
        // Scanning stops after three numbers, so extra trailing values are ignored. For example,
        // rotation angles after the position in pasted text are dropped.
        while (n < 3 && m.find()) {
            String tok = m.group();
            try {
                if (tok.startsWith("~")) {
                    // A bare "~" keeps the player's own value, and "~5" adds 5 to it. For example,
                    // "~ 64 ~-2" at x=10.3, z=7.0 gives 10.3, 64, 5.0.
                    out[n] = base[n] + (tok.length() > 1 ? Double.parseDouble(tok.substring(1)) : 0);
                } else {
                    // "100 64 -20" becomes 100.5, 64, -19.5: y is never shifted, and any token
                    // containing a decimal point is left as typed.
                    out[n] = Double.parseDouble(tok);
                    // Typed integer x/z mean a block center; exact (pasted) values stay exact.
                    if (n != 1 && !tok.contains(".")) out[n] += 0.5;
                }
            } catch (NumberFormatException ex) {
                // A token that fails to parse ends the scan, and the n < 3 check then reports an
                // error.
                break;
            }
            n++;
        }
        if (n < 3) {
            coordsError = "Enter three coordinates: x y z";
            return;
        }
        // The screen closes only after a successful send. On error it stays open so the text can
        // be corrected.
        ModNetwork.CHANNEL.sendToServer(
                new RequestTeleportWandCoordsPacket(
                        dimension, out[0], out[1], out[2]));
        this.m_7379_();
    }

    @Override
    public void m_7379_() {
        // Clearing the client's screen is how every row, Cancel and Go close this menu.
        Minecraft.m_91087_().m_91152_(null);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn before the superclass draws the list and widgets, and the title
        // and messages after, so the text sits on top.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 12, 0xFFFFFF);
        // The error sits at height-70, just above the box at height-58.
        if (coordsError != null && coordsBox != null) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237113_(coordsError),
                    this.f_96543_ / 2, this.f_96544_ - 70, 0xFF5555);
        }
        // The placeholder is centred between LIST_TOP and the list's bottom: (32 + height - 68) /
        // 2 with the coordinate box, (32 + height - 40) / 2 without.
        if (list.m_6702_().isEmpty()) {
            guiGraphics.m_280653_(this.f_96547_,
                    Component.m_237113_("Nothing to teleport to yet."),
                    this.f_96543_ / 2, (LIST_TOP + this.f_96544_ - (coordsBox != null ? 68 : 40)) / 2, 0xAAAAAA);
        }
    }

    /** Scrollable list; handles clicks, hover, and auto-scroll/scrollbar. */
    private static final class WandList extends ObjectSelectionList<WandEntry> {
        WandList(Minecraft minecraft, int width, int height, int y0, int y1) {
            // Every row, header or destination, gets the same ENTRY_HEIGHT slot, so headers take
            // as much space as clickable rows.
            super(minecraft, width, height, y0, y1, ENTRY_HEIGHT);
        }

        void setRows(List<WandEntry> rows) {
            // Replaces all rows at once; m_7856_ calls this once per rebuild with the full ordered
            // list.
            this.m_5988_(rows);
        }
    }

    private abstract static class WandEntry extends ObjectSelectionList.Entry<WandEntry> {
    }

    /** Non-clickable category header row. */
    private static final class HeaderEntry extends WandEntry {
        private final String text;

        HeaderEntry(String text) {
            this.text = text;
        }

        @Override
        public Component m_142172_() {
            return Component.m_237113_(text);
        }

        @Override
        public void m_6311_(GuiGraphics guiGraphics, int index, int top, int left, int width, int height,
                            int mouseX, int mouseY, boolean hovered, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;
            // With a row height of 20 the text is drawn at top + 6; the bold yellow style is
            // applied on the component itself.
            guiGraphics.m_280430_(font,
                    Component.m_237113_(text).m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD),
                    left + 4, top + (height - HEADER_HEIGHT) / 2 + 3, 0xFFFF55);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Returning false makes clicks on a header do nothing and leaves them unconsumed.
            return false;
        }
    }

    /** A clickable destination row with an optional right-aligned label. */
    private static final class RowEntry extends WandEntry {
        private final String name;
        private final String label; // null for players
        private final Runnable onSelect;

        RowEntry(String name, String label, Runnable onSelect) {
            this.name = name;
            this.label = label;
            this.onSelect = onSelect;
        }

        @Override
        public Component m_142172_() {
            return Component.m_237113_(name);
        }

        @Override
        public void m_6311_(GuiGraphics guiGraphics, int index, int top, int left, int width, int height,
                            int mouseX, int mouseY, boolean hovered, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;
            // The name is inset 12 px and centred vertically for 8 px text: with a row height of
            // 20 it is drawn at top + 6.
            guiGraphics.m_280488_(font, name, left + 12, top + (height - 8) / 2, 0xFFFFFF);
            if (label != null) {
                // Right-align the label.
                int labelWidth = font.m_92895_(label);
                // The label ends 6 px before the right edge. For width 220 and a label 40 px wide
                // it starts at left + 174, which can overlap a long name.
                guiGraphics.m_280488_(font, label, left + width - labelWidth - 6,
                        top + (height - 8) / 2, 0xAAAAAA);
            }
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Only button 0 triggers the destination; other buttons return false so the event is
            // not consumed here.
            if (button == 0) {
                onSelect.run();
                return true;
            }
            return false;
        }
    }
}
