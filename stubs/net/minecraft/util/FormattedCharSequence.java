// Stand-in for Minecraft's FormattedCharSequence: text laid out for drawing, kept as its plain string (no glyph layout).
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence f_13691_ = () -> "";
    String text();
    static FormattedCharSequence m_13714_(String s) { return () -> s; }
}
