// Stand-in for Minecraft's LootItemConditionalFunction: a loot function that runs only when all its conditions pass.
package net.minecraft.world.level.storage.loot.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootItemConditionalFunction implements LootItemFunction {
    protected final LootItemCondition[] f_80676_;
    private final Predicate<LootContext> compositePredicates;

    protected LootItemConditionalFunction(LootItemCondition[] conditions) {
        this.f_80676_ = conditions;
        this.compositePredicates = c -> { for (LootItemCondition cond : conditions) if (!cond.test(c)) return false; return true; };
    }

    @Override public final ItemStack apply(ItemStack stack, LootContext context) { return compositePredicates.test(context) ? m_7372_(stack, context) : stack; }
    protected abstract ItemStack m_7372_(ItemStack stack, LootContext context);

    protected static Builder<?> m_80683_(Function<LootItemCondition[], LootItemFunction> constructor) { return new DummyBuilder(constructor); }

    public abstract static class Builder<T extends Builder<T>> implements LootItemFunction.Builder {
        private final List<LootItemCondition> conditions = new ArrayList<>();

        public T m_79080_(LootItemCondition.Builder condition) { conditions.add(condition.m_6409_()); return m_6477_(); }
        protected abstract T m_6477_();
        protected LootItemCondition[] m_80699_() { return conditions.toArray(new LootItemCondition[0]); }
    }

    static final class DummyBuilder extends Builder<DummyBuilder> {
        private final Function<LootItemCondition[], LootItemFunction> constructor;
        DummyBuilder(Function<LootItemCondition[], LootItemFunction> constructor) { this.constructor = constructor; }
        @Override protected DummyBuilder m_6477_() { return this; }
        @Override public LootItemFunction m_7453_() { return constructor.apply(m_80699_()); }
    }
}
