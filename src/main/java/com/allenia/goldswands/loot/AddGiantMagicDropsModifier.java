/*
 * Gives each Giant loot roll two independent chances: one for a spell page and one for a wild
 * magic wand. The pools come from HermitTrades.tradeableSpellPages() and
 * HermitTrades.wildMagicWands(). doApply fetches the context's RandomSource once and passes it to
 * addRandom, so the chance rolls and index picks all come from one source in a fixed order.
 */
package com.allenia.goldswands.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allenia.goldswands.trades.HermitTrades;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/**
 * Loot modifier that gives Giants chances of dropping spell pages
 * and wild magic wands.
 */
public class AddGiantMagicDropsModifier extends LootModifier {

    /**
     * Each chance is compared with its own draw. With 0.25 and 0.10, a drop can hold a page, a
     * wand, both or neither.
     */
    private static final float SPELL_PAGE_CHANCE = 0.25f;
    private static final float WILD_WAND_CHANCE = 0.10f;

    public static final Codec<AddGiantMagicDropsModifier> CODEC =
            RecordCodecBuilder.create(inst -> codecStart(inst).apply(inst, AddGiantMagicDropsModifier::new));

    public AddGiantMagicDropsModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return ModLootModifiers.ADD_GIANT_MAGIC_DROPS.get();
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        RandomSource random = context.m_230907_();
        if (random.m_188501_() < SPELL_PAGE_CHANCE) {
            addRandom(generatedLoot, HermitTrades.tradeableSpellPages(), random);
        }
        if (random.m_188501_() < WILD_WAND_CHANCE) {
            addRandom(generatedLoot, HermitTrades.wildMagicWands(), random);
        }
        return generatedLoot;
    }

    /**
     * Appends one item from pool, using an index drawn with the pool length as bound. An empty
     * pool adds nothing and also skips the draw, which would otherwise be asked for a bound of
     * zero.
     */
    private static void addRandom(ObjectArrayList<ItemStack> loot, Item[] pool, RandomSource random) {
        if (pool.length == 0) {
            return;
        }
        loot.add(new ItemStack(pool[random.m_188503_(pool.length)]));
    }
}
