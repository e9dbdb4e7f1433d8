// Stand-in for Forge's ITagManager: looks up a registry's tags by key.
package net.minecraftforge.registries.tags;

import net.minecraft.tags.TagKey;

public interface ITagManager<V> {
    ITag<V> getTag(TagKey<V> tag);
}
