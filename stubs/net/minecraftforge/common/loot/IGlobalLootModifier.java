// Stand-in for Forge's IGlobalLootModifier: a modifier applied to generated loot; DIRECT_CODEC dispatches on "type" through the registered modifier codecs.
package net.minecraftforge.common.loot;

import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.function.Function;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.registries.ForgeRegistries;

public interface IGlobalLootModifier {
    /**
     * Reads only conditions named in LootConditionCodecs and cannot encode, unlike Forge, which
     * handles every registered loot condition.
     */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = LootConditionCodecs.ARRAY_CODEC;

    @SuppressWarnings({"unchecked", "rawtypes"})
    Codec<IGlobalLootModifier> DIRECT_CODEC = LootConditionCodecs.lazy(() -> ((Codec<Codec<? extends IGlobalLootModifier>>) (Codec) ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get().getCodec())
            .dispatch("type", IGlobalLootModifier::codec, Function.identity()));

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    Codec<? extends IGlobalLootModifier> codec();
}
