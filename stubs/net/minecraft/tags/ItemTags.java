// Stand-in for Minecraft's ItemTags: the item tag keys the project names. No vanilla tag data ships here, so these tags hold what the registry binds to them; keys not known by their game id are named after their field.
package net.minecraft.tags;

import net.minecraft.world.item.Item;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ItemTags {
    public static final TagKey<Item> f_13145_ = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "f_13145_"));
    public static final TagKey<Item> f_13148_ = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "f_13148_"));
    public static final TagKey<Item> f_13151_ = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "f_13151_"));
}
