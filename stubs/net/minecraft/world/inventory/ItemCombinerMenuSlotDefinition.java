// Stand-in for Minecraft's ItemCombinerMenuSlotDefinition: where an anvil-like menu's input slots and result slot sit, and what the inputs accept.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;

public class ItemCombinerMenuSlotDefinition {
    private final List<SlotDefinition> slots;
    private final SlotDefinition resultSlot;

    ItemCombinerMenuSlotDefinition(List<SlotDefinition> slots, SlotDefinition resultSlot) { this.slots = slots; this.resultSlot = resultSlot; }

    public static Builder m_266303_() { return new Builder(); }
    public List<SlotDefinition> m_266283_() { return slots; }
    public int m_266370_() { return slots.size(); }
    public SlotDefinition m_266430_() { return resultSlot; }
    public int m_266378_() { return resultSlot.f_265984_(); }

    public static class Builder {
        private final List<SlotDefinition> slots = new ArrayList<>();
        private SlotDefinition result = new SlotDefinition(0, 0, 0, s -> false);

        public Builder m_266197_(int index, int x, int y, Predicate<ItemStack> mayPlace) { slots.add(new SlotDefinition(index, x, y, mayPlace)); return this; }
        public Builder m_266198_(int index, int x, int y) { result = new SlotDefinition(index, x, y, s -> false); return this; }
        public ItemCombinerMenuSlotDefinition m_266441_() { return new ItemCombinerMenuSlotDefinition(slots, result); }
    }

    public record SlotDefinition(int f_265984_, int f_265928_, int f_266070_, Predicate<ItemStack> f_266000_) { }
}
