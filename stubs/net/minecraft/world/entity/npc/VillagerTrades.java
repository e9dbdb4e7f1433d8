// Stand-in for Minecraft's VillagerTrades: the trade listing interface.
package net.minecraft.world.entity.npc;

import javax.annotation.Nullable;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

public class VillagerTrades {
    public interface ItemListing {
        @Nullable MerchantOffer m_213663_(Entity trader, RandomSource random);
    }
}
