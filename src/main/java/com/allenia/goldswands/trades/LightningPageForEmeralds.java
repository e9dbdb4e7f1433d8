/*
 * Builds a villager offer that sells one randomly chosen lightning spell page, pricing it through
 * a random level and paying with a stack of one item plus a second cost item. The page list is
 * shared with AddLightningSpellModifier, and use limit and XP come from the constructor.
 */
package com.allenia.goldswands.trades;

import com.allenia.goldswands.loot.AddLightningSpellModifier;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

public class LightningPageForEmeralds implements VillagerTrades.ItemListing {
    private static final List<Supplier<Item>> PAGES = AddLightningSpellModifier.LIGHTNING_SPELLS;

    private final int maxUses;
    private final int villagerXp;

    public LightningPageForEmeralds(int maxUses, int villagerXp) {
        this.maxUses = maxUses;
        this.villagerXp = villagerXp;
    }

    @Override
    public MerchantOffer m_213663_(Entity trader, RandomSource random) {
        // Uniform random choice from the shared list, which must be non-empty; the supplier is
        // resolved only now.
        Item page = PAGES.get(random.m_188503_(PAGES.size())).get();
        int level = 1 + random.m_188503_(3);
        // Same price formula as the hermit's page offer: level 1 gives 5 to 19, level 3 gives 11
        // to 45, capped at 64.
        int price = Math.min(2 + random.m_188503_(5 + level * 10) + 3 * level, 64);
        return new MerchantOffer(
                new ItemStack(Items.f_42616_, price),
                new ItemStack(Items.f_42517_),
                new ItemStack(page),
                maxUses, villagerXp, 0.2F
        );
    }
}
