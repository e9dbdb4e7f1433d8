/*
 * Rebuilds a shaped recipe from an existing ShapedRecipe and, on assembly, merges the
 * LearnedSpells lists of every tome ingredient into the output. super.m_5874_ makes the base
 * result, then each tagged slot that TomeUtil.isTome accepts contributes the keys
 * ForeignSpellRegistry allows for the output's item. The nested Serializer reads and writes
 * through RecipeSerializer.f_44076_ and wraps what it parses, so the JSON and network format stay
 * the plain shaped one.
 */
package com.allenia.goldswands.recipes;

import com.google.gson.JsonObject;
import com.allenia.goldswands.items.ForeignSpellRegistry;
import com.allenia.goldswands.items.TomeUtil;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;

/**
 * Wraps a shaped upgrade recipe and, when assembled, copies any learned foreign spells
 * the ingredient tomes carry (but that fit the output tome) onto the result.
 */
public class TomeUpgradeRecipe extends ShapedRecipe {
    private static final String TAG_SPELLS = "LearnedSpells";
    private static final String TAG_SELECTED = "SelectedSpell";
    /**
     * Upper bound on the merged spell list, enforced while reading the ingredients.
     */
    private static final int MAX_SPELLS = 15;

    public TomeUpgradeRecipe(ShapedRecipe base) {
        // Passes every field of base to the superclass; m_8043_ is called with null as its
        // argument.
        super(base.m_6423_(), base.m_6076_(), base.m_245232_(), base.m_44220_(), base.m_44221_(), base.m_7527_(),
                base.m_8043_(null), base.m_271738_());
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) {
        // Spells are layered onto this stack, so the grid pattern and result item still come from
        // the shaped data.
        ItemStack result = super.m_5874_(container, access);

        // Carry over each compatible learned spell from every ingredient tome. Ordered set
        // de-duplicates and caps the union at 15.
        Set<String> carried = new LinkedHashSet<>();
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            // Skipping stacks that fail m_41782_ means m_41783_ below is only read when the tag
            // exists.
            if (stack.m_41619_() || !TomeUtil.isTome(stack.m_41720_()) || !stack.m_41782_()) continue;
            ListTag learned = stack.m_41783_().m_128437_(TAG_SPELLS, 8);
            // Reading stops once 15 keys are held; tomes with 10 and 8 distinct compatible keys
            // give the first 10 plus 5 from the second.
            for (int j = 0; j < learned.size() && carried.size() < MAX_SPELLS; j++) {
                String key = learned.m_128778_(j);
                // Compatibility is tested against the output item, not the ingredient, so spells
                // the new tome cannot hold are dropped.
                if (ForeignSpellRegistry.isKeyCompatibleWithTome(result.m_41720_(), key)) {
                    carried.add(key);
                }
            }
        }
        // With nothing carried, the result keeps whatever tag the shaped output already had.
        if (carried.isEmpty()) return result;

        ListTag list = new ListTag();
        for (String key : carried) list.add(StringTag.m_129297_(key));
        // Overwrites any LearnedSpells list on the result; the set's insertion order, earliest
        // slot first, fixes the list order.
        result.m_41784_().m_128365_(TAG_SPELLS, list);
        // Index 0 always exists here because the list cannot be empty at this point.
        result.m_41784_().m_128405_(TAG_SELECTED, 0);
        return result;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.TOME_UPGRADE.get();
    }

    public static class Serializer implements RecipeSerializer<TomeUpgradeRecipe> {
        @Override
        public TomeUpgradeRecipe m_6729_(ResourceLocation id, JsonObject json) {
            // Parses as an ordinary shaped recipe first, so recipe files need no extra fields.
            return new TomeUpgradeRecipe(RecipeSerializer.f_44076_.m_6729_(id, json));
        }

        @Override
        public TomeUpgradeRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            return new TomeUpgradeRecipe(RecipeSerializer.f_44076_.m_8005_(id, buf));
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, TomeUpgradeRecipe recipe) {
            // Writes only shaped data; m_8005_ rebuilds the wrapper on the reading side, keeping
            // both ends symmetric.
            RecipeSerializer.f_44076_.m_6178_(buf, recipe);
        }
    }
}
