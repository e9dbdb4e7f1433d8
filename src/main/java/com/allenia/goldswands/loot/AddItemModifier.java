/*
 * A global loot modifier that is configured from data. CODEC reads the shared loot conditions plus
 * an item id, and doApply adds one new stack of that item to whatever the table rolled, so the
 * added item never replaces the existing loot.
 */
package com.allenia.goldswands.loot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Adds one stack of the item named by the data file's "item" field to the generated loot, when
 * the entry's conditions pass.
 */
public class AddItemModifier extends LootModifier {
    /**
     * Memoizing builds the codec once, on the first get. The "item" field is decoded through the
     * item registry's codec, so an id that is not registered fails to decode.
     */
    public static final Supplier<Codec<AddItemModifier>> CODEC = Suppliers.memoize(() -> RecordCodecBuilder.create(inst -> codecStart(inst)
            .and(ForgeRegistries.ITEMS.getCodec().fieldOf("item").forGetter(m -> m.item))
            .apply(inst, AddItemModifier::new)));

    private final Item item;

    public AddItemModifier(LootItemCondition[] conditions, Item item) {
        super(conditions);
        this.item = item;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // A count of 1 is added on each pass. The list is changed in place and then returned.
        generatedLoot.add(new ItemStack(item));
        return generatedLoot;
    }
}
