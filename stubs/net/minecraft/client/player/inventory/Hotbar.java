// Stand-in for Minecraft's Hotbar: nine saved item stacks, kept as a plain list.
package net.minecraft.client.player.inventory;

import java.util.ArrayList;
import net.minecraft.world.item.ItemStack;

public class Hotbar extends ArrayList<ItemStack> {
    public Hotbar() {
        for (int i = 0; i < 9; i++) add(ItemStack.f_41583_);
    }
}
