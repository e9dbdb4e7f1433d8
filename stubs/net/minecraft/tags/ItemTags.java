// Stand-in for Minecraft's ItemTags: the item tag keys the project names, each under its game id; their contents are the game's tag data (data/minecraft/tags/items), as far as the stand-in registers the items, bound by the tag loader.
package net.minecraft.tags;

import net.minecraft.world.item.Item;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ItemTags {
    public static final TagKey<Item> f_13145_ = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "small_flowers"));
    public static final TagKey<Item> f_13148_ = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "tall_flowers"));
    public static final TagKey<Item> f_13151_ = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "piglin_loved"));
}
