// Stand-in for Minecraft's LootPoolEntryContainer: one entry of a loot pool, with its conditions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolEntryContainer {
    protected final LootItemCondition[] f_79636_;

    protected LootPoolEntryContainer(LootItemCondition[] conditions) { this.f_79636_ = conditions; }

    public LootItemCondition[] conditions() { return f_79636_; }

    protected final boolean m_79639_(LootContext context) {
        for (LootItemCondition c : f_79636_) if (!c.test(context)) return false;
        return true;
    }
    /**
     * Entries expose weight and createItemStack directly here. Minecraft entries instead expand
     * into weighted choices, so groups and alternatives have no form here.
     */
    public abstract int weight(float luck);
    public abstract void createItemStack(Consumer<ItemStack> out, LootContext context);

    public abstract static class Builder<T extends Builder<T>> {
        private final List<LootItemCondition> conditions = new ArrayList<>();
        protected abstract T m_6897_();
        public T m_79080_(LootItemCondition.Builder condition) { conditions.add(condition.m_6409_()); return m_6897_(); }
        protected LootItemCondition[] m_79651_() { return conditions.toArray(new LootItemCondition[0]); }
        public abstract LootPoolEntryContainer m_7512_();
    }
}
