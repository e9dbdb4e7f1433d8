// Stand-in for Minecraft's Stats: the statistic types and custom statistic ids the project names.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class Stats {
    public static final StatType<ResourceLocation> f_12988_ = new StatType<>("minecraft:custom");
    public static final StatType<Item> f_12982_ = new StatType<>("minecraft:used");
    public static final StatType<Item> f_12983_ = new StatType<>("minecraft:broken");
    public static final StatType<Item> ITEM_USED = f_12982_;
    public static final StatType<Item> ITEM_BROKEN = f_12983_;
    public static final ResourceLocation f_12939_ = custom("f_12939_");
    public static final ResourceLocation f_12944_ = custom("f_12944_");
    public static final ResourceLocation f_12964_ = custom("f_12964_");
    public static final ResourceLocation f_12966_ = custom("f_12966_");
    public static final ResourceLocation f_12992_ = custom("f_12992_");

    /** Custom statistic ids are the field names here; nothing shows them. */
    private static ResourceLocation custom(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        f_12988_.m_12902_(id);
        return id;
    }
}
