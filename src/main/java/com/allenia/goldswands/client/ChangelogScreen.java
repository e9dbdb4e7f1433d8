/*
 * Shows the mod's changelog as a scrollable, word-wrapped list in a screen that returns to its
 * parent when closed. Init rebuilds the lines from ModChangelog: current entries first, then a
 * titled patch-notes section if any, then each non-empty older section. Rendering clips to the
 * band between TOP_Y and the bottom margin. Lines are shifted by scroll, which the mouse wheel
 * keeps between 0 and maxScroll.
 */
package com.allenia.goldswands.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class ChangelogScreen extends Screen {

    private static final String BULLET = "\u2022 ";
    private static final int LINE_HEIGHT = 11;
    private static final int TOP_Y = 45;
    private static final int BOTTOM_MARGIN = 34;
    /** Heading shown above the patch notes section. */
    private static final String PATCH_TITLE = "";
    /** Optional subheading under the title; blank hides it. */
    private static final String PATCH_SUBHEADING = "End Update part II";

    private final Screen parent;
    /**
     * bulletStart marks the first wrapped chunk of an entry. Heading lines are drawn flush left in
     * white with no bullet.
     */
    private record Line(FormattedCharSequence text, boolean bulletStart, boolean heading) {}

    /**
     * This reads contentWidth, so it must run after m_7856_ has set that field.
     */
    private void addEntries(List<String> entries, int indent) {
        for (String entry : entries) {
            List<FormattedCharSequence> wrapped = this.f_96547_
                    .m_92923_(Component.m_237113_(entry), this.contentWidth - indent);
            boolean first = true;
            for (FormattedCharSequence seq : wrapped) {
                lines.add(new Line(seq, first, false));
                first = false;
            }
        }
    }

    private final List<Line> lines = new ArrayList<>();
    private int scroll = 0;
    private int contentWidth;
    private int visibleHeight;

    public ChangelogScreen(Screen parent) {
        super(Component.m_237113_("GoldsWands - What's New"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Close button is the ONLY way out — no Escape-to-close (see m_7043_).
        this.m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
                .m_252987_(this.f_96543_ / 2 - 50, this.f_96544_ - 28, 100, 20).m_253136_());

        // Width is capped at 420 pixels, and narrower screens lose a 30-pixel margin on each side.
        // A 400-wide screen gives 340.
        this.contentWidth = Math.min(this.f_96543_ - 60, 420);
        this.visibleHeight = this.f_96544_ - TOP_Y - BOTTOM_MARGIN;

        // Clearing first stops lines from doubling up each time the screen is initialized again,
        // such as after a resize.
        lines.clear();
        int indent = this.f_96547_.m_92895_(BULLET);

        // Current section first.
        addEntries(ModChangelog.CURRENT_ENTRY, indent);

        // Patch notes section, if there are any.
        if (!ModChangelog.PATCH_NOTES.isEmpty()) {
            // The blank line separates this section from the entries above it.
            lines.add(new Line(FormattedCharSequence.f_13691_, false, false));
            lines.add(new Line(Component.m_237113_(PATCH_TITLE)
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD).m_7532_(), false, true));
            addEntries(ModChangelog.PATCH_NOTES, indent);
        }

        // Older released patch sections, below the current one.
        for (ModChangelog.PatchSection older : ModChangelog.PATCH_HISTORY) {
            if (older.notes().isEmpty()) continue;
            lines.add(new Line(FormattedCharSequence.f_13691_, false, false));
            lines.add(new Line(Component.m_237113_(older.title())
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD).m_7532_(), false, true));
            addEntries(older.notes(), indent);
        }
        // Scroll goes back to the top because the line count and visible height may both have
        // changed.
        scroll = 0;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    private int maxScroll() {
        int contentHeight = lines.size() * LINE_HEIGHT;
        // Example: 30 lines of 11 pixels in a 200-pixel area allow scrolling by 130. Content
        // shorter than the area gives 0.
        return Math.max(0, contentHeight - visibleHeight);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A wheel step of 1 moves 33 pixels, and positive delta scrolls toward the top. Returning
        // true marks the event as handled.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) (delta * LINE_HEIGHT * 3)));
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 20, 0xFFFFFF);

        // Optional subheading under the title — shown only when PATCH_SUBHEADING is non-empty.
        if (!PATCH_SUBHEADING.isEmpty()) {
            graphics.m_280653_(this.f_96547_,
                    Component.m_237113_(PATCH_SUBHEADING)
                            .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
                    this.f_96543_ / 2, 31, 0xFFFFFF);
        }

        int x = this.f_96543_ / 2 - this.contentWidth / 2;
        int indent = this.f_96547_.m_92895_(BULLET);

        // Clip the text to the scroll region so scrolled-out lines don't bleed offscreen.
        int top = TOP_Y;
        int bottom = TOP_Y + visibleHeight;
        graphics.m_280588_(x, top, x + this.contentWidth, bottom);

        int y = top - scroll;
        for (Line line : lines) {
            // Lines entirely outside the band are skipped. Partly visible ones are drawn and
            // trimmed by the clip.
            if (y + LINE_HEIGHT >= top && y <= bottom) {
                if (line.heading()) {
                    graphics.m_280649_(this.f_96547_, line.text(), x, y, 0xFFFFFF, false);
                } else {
                    // Only the first wrapped chunk of an entry gets the bullet; continuations line up under the text.
                    if (line.bulletStart())
                        graphics.m_280488_(this.f_96547_, BULLET, x, y, 0xCCCCCC);
                    graphics.m_280649_(this.f_96547_, line.text(), x + indent, y, 0xCCCCCC, false);
                }
            }
            y += LINE_HEIGHT;
        }

        // Clipping is turned off before super renders widgets, so the Close button below the text
        // area still shows.
        graphics.m_280618_();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
