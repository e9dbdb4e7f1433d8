// Stand-in for Minecraft's TrimMaterial: an armour trim material (asset name, ingredient item, description); data-driven, so values come from the level's registries.
package net.minecraft.world.item.armortrim;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public record TrimMaterial(String f_265860_, Holder<Item> f_265970_, float f_265859_, Component f_266101_) {
}
