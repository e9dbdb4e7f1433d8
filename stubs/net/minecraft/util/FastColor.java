// Stand-in for Minecraft's FastColor: packed colour channel helpers.
package net.minecraft.util;

public class FastColor {
    public static class ABGR32 {
        public static int m_266503_(int c) { return c >>> 24; }
        public static int m_266313_(int c) { return c & 255; }
        public static int m_266446_(int c) { return c >> 8 & 255; }
        public static int m_266247_(int c) { return c >> 16 & 255; }
    }
    public static class ARGB32 {
        public static int m_13655_(int c) { return c >>> 24; }
        public static int m_13665_(int c) { return c >> 16 & 255; }
        public static int m_13667_(int c) { return c >> 8 & 255; }
        public static int m_13669_(int c) { return c & 255; }
        public static int m_13660_(int a, int r, int g, int b) { return a << 24 | r << 16 | g << 8 | b; }
    }
}
