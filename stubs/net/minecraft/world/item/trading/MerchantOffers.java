// Stand-in for Minecraft's MerchantOffers: a trader's list of offers; finds the offer that the payment stacks satisfy (the selected one first); saved to NBT.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffers() {}
    public MerchantOffers(CompoundTag tag) {
        ListTag list = tag.m_128437_("Recipes", 10);
        for (int i = 0; i < list.size(); i++) add(new MerchantOffer(list.m_128728_(i)));
    }

    /** The offer at the selection hint if the payments satisfy it, else the first one they satisfy. */
    public MerchantOffer getRecipeFor(ItemStack a, ItemStack b, int hint) {
        if (hint > 0 && hint < size()) {
            MerchantOffer o = get(hint);
            return o.satisfiedBy(a, b) ? o : null;
        }
        for (MerchantOffer o : this) if (o.satisfiedBy(a, b)) return o;
        return null;
    }

    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (MerchantOffer o : this) list.add(o.m_45384_());
        tag.m_128365_("Recipes", list);
        return tag;
    }
}
