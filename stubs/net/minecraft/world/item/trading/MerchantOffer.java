// Stand-in for Minecraft's MerchantOffer: one trade (costs, result, uses, xp, price multiplier) with its use count and demand, saved to NBT; payments satisfy it and a trade takes them as in the game.
package net.minecraft.world.item.trading;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack baseCostA, costB, result;
    private int uses, specialPriceDiff, demand;
    private final int maxUses, xp;
    private final float priceMultiplier;
    private final boolean rewardExp;

    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses, int xp, float priceMultiplier) { this(costA, ItemStack.f_41583_, result, maxUses, xp, priceMultiplier); }
    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int maxUses, int xp, float priceMultiplier) { this(costA, costB, result, 0, maxUses, xp, priceMultiplier, 0); }
    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier, int demand) {
        this.baseCostA = costA; this.costB = costB; this.result = result; this.uses = uses; this.maxUses = maxUses;
        this.xp = xp; this.priceMultiplier = priceMultiplier; this.demand = demand; this.rewardExp = true;
    }
    public MerchantOffer(CompoundTag tag) {
        this.baseCostA = ItemStack.m_41712_(tag.m_128469_("buy"));
        this.costB = ItemStack.m_41712_(tag.m_128469_("buyB"));
        this.result = ItemStack.m_41712_(tag.m_128469_("sell"));
        this.uses = tag.m_128451_("uses");
        this.maxUses = tag.m_128441_("maxUses") ? tag.m_128451_("maxUses") : 4;
        this.rewardExp = !tag.m_128441_("rewardExp") || tag.m_128471_("rewardExp");
        this.xp = tag.m_128441_("xp") ? tag.m_128451_("xp") : 1;
        this.priceMultiplier = tag.m_128457_("priceMultiplier");
        this.specialPriceDiff = tag.m_128451_("specialPrice");
        this.demand = tag.m_128451_("demand");
    }

    public ItemStack m_45352_() { return baseCostA; }
    /** The first cost after demand and special price. */
    public ItemStack m_45358_() {
        int count = baseCostA.m_41613_();
        int extra = Math.max(0, Mth.m_14143_(count * demand * priceMultiplier));
        return baseCostA.m_255036_(Mth.m_14045_(count + extra + specialPriceDiff, 1, baseCostA.m_41741_()));
    }
    public ItemStack m_45364_() { return costB; }
    public ItemStack m_45368_() { return result; }
    public ItemStack m_45370_() { return result.m_41777_(); }
    public int m_45371_() { return uses; }
    public int m_45373_() { return maxUses; }
    public void m_45374_() { uses++; }
    public boolean m_45380_() { return uses >= maxUses; }
    public int m_45379_() { return xp; }
    public float m_45378_() { return priceMultiplier; }
    /**
     * Demand is only set when the offer is built or loaded. The game's class also recomputes it
     * from uses and max uses, for example with 6 uses of 4 it rises by 8; no such step exists
     * here.
     */
    public int m_45375_() { return demand; }
    public void m_45353_(int diff) { specialPriceDiff += diff; }
    public void resetSpecialPriceDiff() { specialPriceDiff = 0; }

    public boolean shouldRewardExp() { return rewardExp; }

    /** The payments cover both costs: the same item (a cost's tag must be found in the payment's), at least as many. */
    public boolean satisfiedBy(ItemStack a, ItemStack b) {
        return isRequiredItem(a, m_45358_()) && a.m_41613_() >= m_45358_().m_41613_() && isRequiredItem(b, costB) && b.m_41613_() >= costB.m_41613_();
    }

    private static boolean isRequiredItem(ItemStack given, ItemStack cost) {
        if (cost.m_41619_() && given.m_41619_()) return true;
        if (given.m_41720_() != cost.m_41720_() || given.m_41619_() != cost.m_41619_()) return false;
        if (!cost.m_41782_()) return true;
        if (!given.m_41782_()) return false;
        // Only top-level keys are compared, and each must be equal as a whole. The game compares
        // nested compounds key by key, so a payment with extra keys inside a nested compound
        // passes there but fails here.
        for (String key : cost.m_41783_().m_128431_()) if (!cost.m_41783_().m_128423_(key).equals(given.m_41783_().m_128423_(key))) return false;
        return true;
    }

    /** Takes the costs from the payments if they satisfy this offer. */
    public boolean take(ItemStack a, ItemStack b) {
        if (!satisfiedBy(a, b)) return false;
        a.m_41774_(m_45358_().m_41613_());
        if (!costB.m_41619_()) b.m_41774_(costB.m_41613_());
        return true;
    }

    public CompoundTag m_45384_() {
        CompoundTag t = new CompoundTag();
        t.m_128365_("buy", baseCostA.m_41739_(new CompoundTag()));
        t.m_128365_("sell", result.m_41739_(new CompoundTag()));
        t.m_128365_("buyB", costB.m_41739_(new CompoundTag()));
        t.m_128405_("uses", uses);
        t.m_128405_("maxUses", maxUses);
        t.m_128379_("rewardExp", rewardExp);
        t.m_128405_("xp", xp);
        t.m_128350_("priceMultiplier", priceMultiplier);
        t.m_128405_("specialPrice", specialPriceDiff);
        t.m_128405_("demand", demand);
        return t;
    }
}
