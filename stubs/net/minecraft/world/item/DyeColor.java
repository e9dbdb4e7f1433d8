// Stand-in for Minecraft's DyeColor: the sixteen dye colours with id, name and colour values.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE(0, "white", 0xF9FFFE), ORANGE(1, "orange", 0xF9801D), MAGENTA(2, "magenta", 0xC74EBD), LIGHT_BLUE(3, "light_blue", 0x3AB3DA),
    YELLOW(4, "yellow", 0xFED83D), LIME(5, "lime", 0x80C71F), PINK(6, "pink", 0xF38BAA), GRAY(7, "gray", 0x474F52),
    LIGHT_GRAY(8, "light_gray", 0x9D9D97), CYAN(9, "cyan", 0x169C9C), PURPLE(10, "purple", 0x8932B8), BLUE(11, "blue", 0x3C44AA),
    BROWN(12, "brown", 0x835432), GREEN(13, "green", 0x5E7C16), RED(14, "red", 0xB02E26), BLACK(15, "black", 0x1D1D21);

    private final int id, color;
    private final String name;
    private final float[] diffuse;

    DyeColor(int id, String name, int color) {
        this.id = id; this.name = name; this.color = color;
        this.diffuse = new float[] {(color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F};
    }

    public int m_41060_() { return id; }
    public String m_41065_() { return name; }
    /**
     * The game returns its own array rather than a copy, so a caller's edits would persist there
     * but not here.
     */
    public float[] m_41068_() { return diffuse.clone(); }

    public static DyeColor m_41053_(int id) { return id < 0 || id >= values().length ? WHITE : values()[id]; }
    public static DyeColor m_41057_(String name, DyeColor fallback) {
        for (DyeColor c : values()) if (c.name.equals(name)) return c;
        return fallback;
    }
    @Override public String toString() { return name; }
}
