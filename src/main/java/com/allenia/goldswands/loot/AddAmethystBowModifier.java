/*
 * Defines a global loot modifier that appends one amethyst bow stack to whatever loot it is given.
 * It has no settings beyond the conditions LootModifier keeps, and it reports its serializer
 * through the ModLootModifiers registry object.
 */
package com.allenia.goldswands.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allenia.goldswands.items.ModItems;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

public class AddAmethystBowModifier extends LootModifier {
    /**
     * Decodes only the shared conditions through codecStart and passes them to the constructor.
     */
    public static final Codec<AddAmethystBowModifier> CODEC = RecordCodecBuilder.create(inst -> codecStart(inst)
            .apply(inst, AddAmethystBowModifier::new));

    public AddAmethystBowModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return (Codec) ModLootModifiers.ADD_AMETHYST_BOW.get();
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The stack is added without any roll, so all gating comes from the conditions
        // LootModifier checks before calling doApply; the incoming list is appended to and
        // returned rather than replaced.
        generatedLoot.add(new ItemStack((ItemLike) ModItems.AMETHYST_BOW.get()));
        return generatedLoot;
    }
}
