/*
 * Adds one rune to generated loot when the modifier's conditions pass. The rune is picked from a
 * fixed list of three, and the codec reads only the conditions.
 */
package com.allenia.goldswands.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allenia.goldswands.items.ModItems;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

public class AddWitchRuneModifier extends LootModifier {

    public static final Codec<AddWitchRuneModifier> CODEC = RecordCodecBuilder.create(inst ->
            codecStart(inst).apply(inst, AddWitchRuneModifier::new)
    );

    /**
     * The list order fixes which index gives which rune. The entries are suppliers, resolved only
     * when loot is made, and any entry added here widens the pick range through RUNES.size().
     */
    private static final List<Supplier<Item>> RUNES = List.of(
            ModItems.EARTH_RUNE, ModItems.WATER_RUNE, ModItems.LIGHTNING_RUNE
    );

    public AddWitchRuneModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return ModLootModifiers.ADD_WITCH_RUNE.get();
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The index is m_188503_ on m_230907_ of the context, called with the list size of three.
        // List.get throws unless the index is 0, 1 or 2, and the chosen supplier is then called to
        // get the Item.
        Item chosen = RUNES.get(context.m_230907_().m_188503_(RUNES.size())).get();
        generatedLoot.add(new ItemStack(chosen));
        return generatedLoot;
    }
}
