/*
 * Replaces a loot entry's stack with a random wand from the goldswands namespace, taken from a
 * sorted scan of the item registry. It then sets how much charge the wand has left. The loot
 * system calls m_7372_, which passes the context's random source and the stored durability to the
 * static randomWand. The RANDOM_WAND serializer reads the stored value back through durability().
 */
package com.allenia.goldswands.loot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Loot function that turns the pool entry's item into a random goldswands wand. Used by
 * {@link RandomWandLootEvents} in chest injection. The wand's remaining durability:
 *
 * <ul>
 *   <li>{@code durability} in 0.0-1.0 = that fraction of max, but at least one use.</li>
 *   <li>{@code durability} negative = uniformly random in (0, max].</li>
 * </ul>
 */
public class RandomWandFunction extends LootItemConditionalFunction {

    private final float durability;

    public RandomWandFunction(LootItemCondition[] conditions, float durability) {
        super(conditions);
        this.durability = durability;
    }

    /**
     * Used when pools are built in code: m_80683_ receives a factory that takes the pool's
     * conditions and pairs them with this durability.
     */
    public static LootItemConditionalFunction.Builder<?> builder(float durability) {
        return m_80683_(conditions -> new RandomWandFunction(conditions, durability));
    }

    public float durability() {
        return this.durability;
    }

    @Override
    public LootItemFunctionType m_7162_() {
        return ModLootFunctions.RANDOM_WAND.get();
    }

    @Override
    protected ItemStack m_7372_(ItemStack stack, LootContext context) {
        // The incoming stack is ignored; whatever item the entry named, the result is a newly made
        // wand stack.
        return randomWand(context.m_230907_(), this.durability);
    }

    /**
     * Picks a random goldswands wand (an item whose registry path contains "wand") with durability
     * set per {@code durability} (see the class javadoc). Returns an empty stack if there is no wand.
     *
     * @param durability 0.0-1.0 fraction of max uses (1 = fresh/full), or negative for uniformly
     *     random (0, max]
     */
    public static ItemStack randomWand(RandomSource random, float durability) {
        List<Item> pool = allWands();
        if (pool.isEmpty()) {
            return ItemStack.f_41583_;
        }
        // Picks by index from the sorted list; with three wands and a draw of 2, the third id in
        // sort order is chosen.
        ItemStack wand = new ItemStack(pool.get(random.m_188503_(pool.size())));
        if (wand.m_41763_()) {
            int max = wand.m_41776_();
            // Worked with max 100: 0.25 gives 25 left and passes 75 to m_41721_; 0.001 rounds to 0
            // and is raised to 1; 2.0 is first cut to 1, leaving 100 and passing 0.
            int remaining = durability < 0f
                    ? 1 + random.m_188503_(max) // uniform in (0, max]
                    : Math.max(1, Math.round(max * Math.min(1f, durability)));
            wand.m_41721_(max - remaining);
        }
        return wand;
    }

    /**
     * All wands, sorted by registry id — a fixed order, so the pick depends on the random value
     * alone, not on registration order.
     */
    private static List<Item> allWands() {
        List<Item> out = new ArrayList<>();
        // The whole item registry is scanned and sorted again on every call; nothing is cached.
        for (Map.Entry<ResourceKey<Item>, Item> entry : ForgeRegistries.ITEMS.getEntries()) {
            ResourceLocation id = entry.getKey().m_135782_();
            if (id.m_135827_().equals("goldswands") && id.m_135815_().contains("wand")) {
                out.add(entry.getValue());
            }
        }
        // Ids are compared as full strings, so goldswands:a_wand sorts before goldswands:wand.
        out.sort(Comparator.comparing(item -> String.valueOf(ForgeRegistries.ITEMS.getKey(item))));
        return out;
    }
}
