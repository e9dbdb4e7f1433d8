// Stand-in for Minecraft's Font: a fixed-advance font (every character 6 px wide, lines 9 px high) for widths and word wrapping; drawing text is a no-op.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    private static final int ADVANCE = 6;
    public final int f_92710_ = 9;

    /**
     * Every character counts as 6 px here, unlike the game's Font, where each glyph has its own
     * width, so widths and wrapping points differ.
     */
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * ADVANCE;
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text.text());
    }

    public FormattedText m_92854_(FormattedText text, int maxWidth) {
        String s = text.getString();
        int n = Math.min(s.length(), Math.max(0, maxWidth / ADVANCE));
        return FormattedText.m_130775_(s.substring(0, n));
    }

    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / ADVANCE);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(FormattedCharSequence.m_13714_(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(FormattedCharSequence.m_13714_(line.toString()));
        }
        return lines;
    }

    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        // Nothing is queued into the buffers here, unlike the game's Font, which draws the glyphs;
        // only the end x is returned.
        return (int) x + m_92895_(text) + (shadow ? 1 : 0);
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
