// Stand-in for Minecraft's TrimPattern: an armour trim pattern (asset id, template item, description); data-driven.
package net.minecraft.world.item.armortrim;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public record TrimPattern(ResourceLocation f_266052_, Holder<Item> f_265902_, Component f_266035_) {
}
