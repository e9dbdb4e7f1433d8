/*
 * Page state lives only in this screen, while the held stack is read again from the player's hand
 * on each use, so the listed coordinates follow the stack's current data. The arrow buttons wrap
 * around the entry list, and the middle button sends an unlock request for the current structure.
 * Clicking a listed coordinate sends it to the server and closes the screen. Drawing and click
 * handling share the same line layout and ten-line cap, so the highlighted line is always the one
 * a click would pick.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.items.StructureLocatorData;
import com.allenia.goldswands.items.StructureLocatorEntries;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.ShareStructureCoordPacket;
import com.allenia.goldswands.network.UnlockStructurePacket;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Book-styled screen of the structure locator. Each page shows one structure
 * with its recorded coordinates and the cost of unlocking it. Reuses the
 * vanilla book background texture.
 */
public class StructureLocatorScreen extends Screen {

    private static final ResourceLocation BOOK_TEXTURE =
            new ResourceLocation("minecraft", "textures/gui/book.png");

    private static final int IMAGE_WIDTH = 192;
    private static final int IMAGE_HEIGHT = 192;
    private static final int TEXT_LEFT = 36;
    private static final int TEXT_TOP = 30;
    private static final int LINE_HEIGHT = 9;

    /**
     * Hand holding the locator; used to read the stack and sent with unlock requests.
     */
    private final InteractionHand hand;

    /**
     * Zero-based index into entries(), kept in range by the wrap-around in turn().
     */
    private int page = 0;

    private Button unlockButton;
    private Button prev;
    private Button next;

    /**
     * Private, so the screen is only built by open(), which also makes it the current screen.
     */
    private StructureLocatorScreen(InteractionHand hand) {
        super(Component.m_237115_("item.goldswands.structure_locator"));
        this.hand = hand;
    }

    public static void open(InteractionHand hand) {
        Minecraft.m_91087_().m_91152_(new StructureLocatorScreen(hand));
    }

    /**
     * Read on every call instead of cached, so page count and order come straight from
     * StructureLocatorEntries.all().
     */
    private List<StructureLocatorEntries.Entry> entries() {
        return StructureLocatorEntries.all();
    }

    /**
     * Falls back to the empty stack when there is no local player, so coordinate lookups always
     * get a stack.
     */
    private ItemStack book() {
        return Minecraft.m_91087_().f_91074_ == null
                ? ItemStack.f_41583_
                : Minecraft.m_91087_().f_91074_.m_21120_(hand);
    }

    @Override
    protected void m_7856_() {
        // Centres the 192x192 book; the arrows sit 36 pixels above its bottom edge at the left and
        // right, with the 96-wide unlock button between them.
        int left = (f_96543_ - IMAGE_WIDTH) / 2;
        int top = (f_96544_ - IMAGE_HEIGHT) / 2;
        prev = Button.m_253074_(Component.m_237113_("<"), b -> turn(-1))
                .m_252987_(left + 20, top + IMAGE_HEIGHT - 36, 20, 20).m_253136_();
        next = Button.m_253074_(Component.m_237113_(">"), b -> turn(1))
                .m_252987_(left + IMAGE_WIDTH - 40, top + IMAGE_HEIGHT - 36, 20, 20).m_253136_();
        unlockButton = Button.m_253074_(
                Component.m_237115_("gui.goldswands.structure_locator.unlock"),
                b -> requestUnlock())
                .m_252987_(left + 48, top + IMAGE_HEIGHT - 36, 96, 20).m_253136_();
        m_142416_(prev);
        m_142416_(next);
        m_142416_(unlockButton);
    }


    private void turn(int delta) {
        int size = entries().size();
        // Adding size before the modulo keeps the result non-negative: with 5 entries, page 0 and
        // delta -1 gives (0 - 1 + 5) % 5 = 4, and page 4 with +1 wraps to 0.
        page = (page + delta + size) % size;
    }

    /** Y of the first coordinate line. */
    private int coordsTop() {
        // Book top plus 30, then two 9-pixel lines for title and page number and a 3-pixel gap,
        // matching the y advance in the render method.
        return (f_96544_ - IMAGE_HEIGHT) / 2 + TEXT_TOP + LINE_HEIGHT * 2 + 3;
    }

    /**
     * Only x and z are printed; y and dimension still travel in the share packet.
     */
    private static String coordLabel(StructureLocatorData.Coord coord) {
        return coord.x() + ", " + coord.z();
    }

    /** Index of the coordinate line under the cursor, or -1. */
    private int coordLineAt(double mouseX, double mouseY) {
        List<StructureLocatorData.Coord> coords =
                StructureLocatorData.coordsFor(book(), entries().get(page).structure());
        if (coords.isEmpty()) return -1;
        int left = (f_96543_ - IMAGE_WIDTH) / 2 + TEXT_LEFT;
        // Same ten-line cap as rendering, so hidden coordinates past the tenth cannot be clicked.
        int shown = Math.min(coords.size(), 10);
        for (int i = 0; i < shown; i++) {
            int lineY = coordsTop() + i * LINE_HEIGHT;
            int width = this.f_96547_.m_92895_(coordLabel(coords.get(i)));
            // The hit area spans only the drawn text width, not the whole page, and is one 9-pixel
            // line tall.
            if (mouseX >= left && mouseX <= left + width
                    && mouseY >= lineY && mouseY < lineY + LINE_HEIGHT) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Clicking a listed coordinate sends it to the server to be shared.
        if (button == 0) {
            // Only button 0 can pick a coordinate; any other click, or a miss, goes to super so
            // the page buttons still work.
            int index = coordLineAt(mouseX, mouseY);
            if (index >= 0) {
                StructureLocatorEntries.Entry entry = entries().get(page);
                // The index refers to the same list order that coordLineAt measured, so it selects
                // the line under the cursor.
                StructureLocatorData.Coord coord =
                        StructureLocatorData.coordsFor(book(), entry.structure()).get(index);
                ModNetwork.CHANNEL.sendToServer(new ShareStructureCoordPacket(
                        entry.structure(), coord.x(), coord.y(), coord.z(), coord.dimension()));
                // Setting the current screen to null closes the locator once the coordinate is
                // sent.
                if (f_96541_ != null) f_96541_.m_91152_(null);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Sends only the hand and the structure id of the current page; no price is included in the
     * packet.
     */
    private void requestUnlock() {
        ModNetwork.CHANNEL.sendToServer(new UnlockStructurePacket(hand,
                entries().get(page).structure()));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        m_280273_(graphics);

        int left = (f_96543_ - IMAGE_WIDTH) / 2;
        int top = (f_96544_ - IMAGE_HEIGHT) / 2;
        graphics.m_280218_(BOOK_TEXTURE, left, top, 0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);

        StructureLocatorEntries.Entry entry = entries().get(page);
        ItemStack book = book();
        List<StructureLocatorData.Coord> coords =
                StructureLocatorData.coordsFor(book, entry.structure());

        int y = top + TEXT_TOP;
        Component title = structureName(entry);
        graphics.m_280614_(f_96547_, title.m_6881_().m_130940_(ChatFormatting.DARK_PURPLE),
                left + TEXT_LEFT, y, 0, false);
        y += LINE_HEIGHT;
        graphics.m_280614_(f_96547_, Component.m_237110_(
                        "gui.goldswands.structure_locator.page_of", page + 1, entries().size())
                        .m_130940_(ChatFormatting.DARK_GRAY),
                left + TEXT_LEFT, y, 0, false);
        // The extra 3 pixels are the same gap that coordsTop adds, keeping drawn lines aligned
        // with click areas.
        y += LINE_HEIGHT + 3;

        if (coords.isEmpty()) {
            graphics.m_280614_(f_96547_,
                    Component.m_237115_("gui.goldswands.structure_locator.empty")
                            .m_130940_(ChatFormatting.GRAY),
                    left + TEXT_LEFT, y, 0, false);
        } else {
            // One coordinate per line; the dimension is not displayed.
            int shown = Math.min(coords.size(), 10);
            // Uses the same hit test as clicking, so the underlined purple line is exactly what a
            // click would share.
            int hovered = coordLineAt(mouseX, mouseY);
            for (int i = 0; i < shown; i++) {
                StructureLocatorData.Coord coord = coords.get(i);
                Component line = hovered == i
                        ? Component.m_237113_(coordLabel(coord))
                                .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.UNDERLINE)
                        : Component.m_237113_(coordLabel(coord)).m_130940_(ChatFormatting.DARK_GRAY);
                graphics.m_280614_(f_96547_, line, left + TEXT_LEFT, y, 0, false);
                y += LINE_HEIGHT;
            }
            // With more than ten coordinates, one more line gives the hidden count, e.g. 13 stored
            // gives 3.
            if (coords.size() > shown) {
                graphics.m_280614_(f_96547_, Component.m_237110_(
                                "gui.goldswands.structure_locator.overflow",
                                coords.size() - shown)
                                .m_130940_(ChatFormatting.DARK_GRAY),
                        left + TEXT_LEFT, y, 0, false);
            }
        }

        Item costItem = entry.costItem();
        // The price depends on the entry and on how many coordinates are already recorded on the
        // stack.
        int price = StructureLocatorEntries.costFor(entry, coords.size());
        Component cost = Component.m_237110_("gui.goldswands.structure_locator.cost",
                price,
                costItem == null ? Component.m_237113_("?") : costItem.m_41466_());
        // A null cost item shows as "?" instead of an item name; the line sits 52 pixels above the
        // book bottom, 16 above the buttons.
        graphics.m_280614_(f_96547_, cost.m_6881_().m_130940_(ChatFormatting.DARK_RED),
                left + TEXT_LEFT, top + IMAGE_HEIGHT - 52, 0, false);

        // super draws the buttons after the book and text, so they appear on top.
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    private Component structureName(StructureLocatorEntries.Entry entry) {
        String key = entry.translationKey();
        Component translated = Component.m_237115_(key);
        // Uses the translation only if the language has the key; otherwise builds a name from the
        // id path, e.g. ancient_city becomes "Ancient city".
        if (Language.m_128107_().m_6722_(key)) return translated;
        String path = entry.structure().m_135815_().replace('_', ' ');
        return Component.m_237113_(Character.toUpperCase(path.charAt(0)) + path.substring(1));
    }

    @Override
    public boolean m_7043_() {
        // Returning false means this screen does not pause the game.
        return false;
    }
}
