// Stand-in for Minecraft's MapColor: a map colour id (the project's colours by SRG name; the colour values are not kept).
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor f_283748_ = new MapColor(1, 0);
    public static final MapColor f_283749_ = new MapColor(2, 0);
    public static final MapColor f_283750_ = new MapColor(3, 0);
    public static final MapColor f_283779_ = new MapColor(4, 0);
    public static final MapColor f_283811_ = new MapColor(5, 0);
    public static final MapColor f_283828_ = new MapColor(6, 0);
    public static final MapColor f_283832_ = new MapColor(7, 0);
    public static final MapColor f_283875_ = new MapColor(8, 0);
    public static final MapColor f_283889_ = new MapColor(9, 0);
    public static final MapColor f_283898_ = new MapColor(14, 0);
    public static final MapColor f_283907_ = new MapColor(10, 0);
    public static final MapColor f_283913_ = new MapColor(11, 0);
    public static final MapColor f_283915_ = new MapColor(12, 0);
    public static final MapColor f_283947_ = new MapColor(13, 0);

    public final int f_283805_, f_283871_;

    /**
     * Public and unchecked here; Minecraft's private constructor rejects ids outside 0 to 63 and
     * files each colour by id.
     */
    public MapColor(int id, int col) { this.f_283805_ = id; this.f_283871_ = col; }
}
