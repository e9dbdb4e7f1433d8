// Stand-in for Curios' SlotResult: a stack together with the slot it is in or is tested for.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {
}
