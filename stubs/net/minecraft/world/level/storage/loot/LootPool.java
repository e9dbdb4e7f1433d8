// Stand-in for Minecraft's LootPool: rolls (plus luck bonus) weighted picks among its entries when its conditions pass.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    final LootPoolEntryContainer[] entries;
    final LootItemCondition[] conditions;
    final LootItemFunction[] functions;
    final NumberProvider rolls, bonusRolls;
    private String name;

    LootPool(LootPoolEntryContainer[] entries, LootItemCondition[] conditions, LootItemFunction[] functions, NumberProvider rolls, NumberProvider bonusRolls, String name) {
        this.entries = entries; this.conditions = conditions; this.functions = functions; this.rolls = rolls; this.bonusRolls = bonusRolls; this.name = name;
    }

    public String getName() { return name; }

    public void m_79053_(Consumer<ItemStack> out, LootContext ctx) {
        for (LootItemCondition c : conditions) if (!c.test(ctx)) return;
        Consumer<ItemStack> withFunctions = stack -> { for (LootItemFunction f : functions) stack = f.apply(stack, ctx); out.accept(stack); };
        int n = rolls.m_142683_(ctx) + Mth.m_14143_(bonusRolls.m_142688_(ctx) * ctx.m_78945_());
        for (int i = 0; i < n; i++) addRandomItem(withFunctions, ctx);
    }

    private void addRandomItem(Consumer<ItemStack> out, LootContext ctx) {
        List<LootPoolEntryContainer> live = new ArrayList<>();
        int total = 0;
        // Entry conditions are tested right here, and each entry is one weighted choice. Minecraft
        // instead asks each entry to expand, so one composite entry can add several weighted
        // choices or none.
        for (LootPoolEntryContainer e : entries) {
            if (!conditionsPass(e, ctx)) continue;
            int w = e.weight(ctx.m_78945_());
            if (w > 0) { live.add(e); total += w; }
        }
        if (live.isEmpty()) return;
        if (live.size() == 1) { live.get(0).createItemStack(out, ctx); return; }
        int r = ctx.m_230907_().m_188503_(total);
        for (LootPoolEntryContainer e : live) if ((r -= e.weight(ctx.m_78945_())) < 0) { e.createItemStack(out, ctx); return; }
    }

    private static boolean conditionsPass(LootPoolEntryContainer e, LootContext ctx) {
        for (LootItemCondition c : e.conditions()) if (!c.test(ctx)) return false;
        return true;
    }

    public static Builder m_79043_() { return new Builder(); }

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private final List<LootItemFunction> functions = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.m_165692_(1.0F), bonusRolls = ConstantValue.m_165692_(0.0F);
        private String name;

        public Builder m_165133_(NumberProvider rolls) { this.rolls = rolls; return this; }
        public Builder m_165135_(NumberProvider bonus) { this.bonusRolls = bonus; return this; }
        public Builder m_79076_(LootPoolEntryContainer.Builder<?> entry) { entries.add(entry.m_7512_()); return this; }
        public Builder m_79080_(LootItemCondition.Builder condition) { conditions.add(condition.m_6409_()); return this; }
        public Builder m_79078_(LootItemFunction.Builder function) { functions.add(function.m_7453_()); return this; }
        public Builder name(String name) { this.name = name; return this; }
        public LootPool m_79082_() {
            return new LootPool(entries.toArray(new LootPoolEntryContainer[0]), conditions.toArray(new LootItemCondition[0]), functions.toArray(new LootItemFunction[0]), rolls, bonusRolls, name);
        }
    }
}
