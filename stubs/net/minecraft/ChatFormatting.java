// Stand-in for Minecraft's ChatFormatting: the sixteen colours and the format codes.
package net.minecraft;

import java.util.regex.Pattern;

public enum ChatFormatting {
    BLACK("BLACK", '0', 0, 0), DARK_BLUE("DARK_BLUE", '1', 1, 170), DARK_GREEN("DARK_GREEN", '2', 2, 43520),
    DARK_AQUA("DARK_AQUA", '3', 3, 43690), DARK_RED("DARK_RED", '4', 4, 11141120), DARK_PURPLE("DARK_PURPLE", '5', 5, 11141290),
    GOLD("GOLD", '6', 6, 16755200), GRAY("GRAY", '7', 7, 11184810), DARK_GRAY("DARK_GRAY", '8', 8, 5592405),
    BLUE("BLUE", '9', 9, 5592575), GREEN("GREEN", 'a', 10, 5635925), AQUA("AQUA", 'b', 11, 5636095),
    RED("RED", 'c', 12, 16733525), LIGHT_PURPLE("LIGHT_PURPLE", 'd', 13, 16733695), YELLOW("YELLOW", 'e', 14, 16777045),
    WHITE("WHITE", 'f', 15, 16777215),
    OBFUSCATED("OBFUSCATED", 'k', true), BOLD("BOLD", 'l', true), STRIKETHROUGH("STRIKETHROUGH", 'm', true),
    UNDERLINE("UNDERLINE", 'n', true), ITALIC("ITALIC", 'o', true), RESET("RESET", 'r', -1, null);

    public static final char PREFIX_CODE = '\u00a7';
    private static final Pattern STRIP = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");
    private final String name;
    private final char code;
    private final boolean isFormat;
    private final int id;
    private final Integer color;

    ChatFormatting(String name, char code, int id, Integer color) { this.name = name; this.code = code; this.id = id; this.color = color; this.isFormat = false; }
    ChatFormatting(String name, char code, boolean isFormat) { this.name = name; this.code = code; this.id = -1; this.color = null; this.isFormat = isFormat; }

    public char m_178510_() { return code; }
    public int m_126656_() { return id; }
    public boolean m_126661_() { return isFormat; }
    public boolean m_126664_() { return !isFormat && this != RESET; }
    public Integer m_126665_() { return color; }
    public String m_126666_() { return name().toLowerCase(java.util.Locale.ROOT); }
    public Integer getColor() { return color; }
    public boolean isColor() { return m_126664_(); }
    @Override public String toString() { return "" + PREFIX_CODE + code; }

    public static String m_126649_(String s) { return s == null ? null : STRIP.matcher(s).replaceAll(""); }
    /**
     * Matches only the lowercased enum name, such as "dark_aqua"; the game first removes every
     * non-letter, so it also accepts "darkaqua".
     */
    public static ChatFormatting m_126657_(String n) { if (n == null) return null; for (ChatFormatting f : values()) if (f.m_126666_().equals(n.toLowerCase(java.util.Locale.ROOT))) return f; return null; }
    /**
     * Any negative id gives null here; the game returns RESET for an id below zero.
     */
    public static ChatFormatting m_126647_(int id) { for (ChatFormatting f : values()) if (f.id == id && id >= 0) return f; return null; }
    public static ChatFormatting m_126645_(char c) { for (ChatFormatting f : values()) if (f.code == Character.toLowerCase(c)) return f; return null; }
}
