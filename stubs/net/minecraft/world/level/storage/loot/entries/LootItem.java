// Stand-in for Minecraft's LootItem: an entry that yields one stack of an item (then its functions run).
package net.minecraft.world.level.storage.loot.entries;

import java.util.function.Consumer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class LootItem extends LootPoolSingletonContainer {
    final Item item;

    LootItem(Item item, int weight, int quality, LootItemCondition[] conditions, LootItemFunction[] functions) {
        super(weight, quality, conditions, functions);
        this.item = item;
    }

    @Override public void m_6948_(Consumer<ItemStack> out, LootContext context) { out.accept(new ItemStack(item)); }

    public static Builder m_79579_(ItemLike item) { return new Builder(item.m_5456_()); }

    public static class Builder extends LootPoolSingletonContainer.Builder<Builder> {
        private final Item item;
        Builder(Item item) { this.item = item; }
        @Override protected Builder m_6897_() { return this; }
        @Override public LootPoolEntryContainer m_7512_() { return new LootItem(item, f_79678_, f_79679_, m_79651_(), m_79709_()); }
    }
}
