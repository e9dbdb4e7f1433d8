// Stand-in for Minecraft's LootPoolSingletonContainer: an entry that yields stacks with a weight, quality and loot functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolSingletonContainer extends LootPoolEntryContainer {
    protected final int f_79675_, f_79676_;
    protected final LootItemFunction[] f_79677_;

    protected LootPoolSingletonContainer(int weight, int quality, LootItemCondition[] conditions, LootItemFunction[] functions) {
        super(conditions);
        this.f_79675_ = weight; this.f_79676_ = quality; this.f_79677_ = functions;
    }

    protected abstract void m_6948_(Consumer<ItemStack> out, LootContext context);

    @Override public int weight(float luck) { return Math.max((int) Math.floor(f_79675_ + f_79676_ * luck), 0); }
    @Override public void createItemStack(Consumer<ItemStack> out, LootContext context) {
        m_6948_(stack -> {
            for (LootItemFunction f : f_79677_) stack = f.apply(stack, context);
            out.accept(stack);
        }, context);
    }

    public abstract static class Builder<T extends Builder<T>> extends LootPoolEntryContainer.Builder<T> {
        protected int f_79678_ = 1, f_79679_;
        private final List<LootItemFunction> functions = new ArrayList<>();

        public T m_79078_(LootItemFunction.Builder function) { functions.add(function.m_7453_()); return m_6897_(); }
        protected LootItemFunction[] m_79709_() { return functions.toArray(new LootItemFunction[0]); }
        public T m_79707_(int weight) { f_79678_ = weight; return m_6897_(); }
        public T m_79711_(int quality) { f_79679_ = quality; return m_6897_(); }
    }
}
