// Stand-in for Minecraft's TextColor: an RGB text colour, optionally named after a ChatFormatting.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) { this.value = value & 0xFFFFFF; this.name = name; }
    /**
     * Builds a new instance on each call, where Minecraft returns one cached TextColor per
     * formatting.
     */
    public static TextColor m_131270_(ChatFormatting f) { Integer c = f.m_126665_(); return c == null ? null : new TextColor(c, f.m_126666_()); }
    public static TextColor m_131266_(int rgb) { return new TextColor(rgb, null); }
    public static TextColor m_131268_(String s) {
        if (s.startsWith("#")) { try { return m_131266_(Integer.parseInt(s.substring(1), 16)); } catch (NumberFormatException e) { return null; } }
        ChatFormatting f = ChatFormatting.m_126657_(s);
        return f == null ? null : m_131270_(f);
    }
    public int m_131265_() { return value; }
    public int getValue() { return value; }
    public String m_131274_() { return name != null ? name : String.format("#%06X", value); }
    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value && java.util.Objects.equals(t.name, name); }
    @Override public int hashCode() { return value * 31 + (name == null ? 0 : name.hashCode()); }
    @Override public String toString() { return m_131274_(); }
}
