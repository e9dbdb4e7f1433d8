/*
 * Counts, per player, the iced creams finished in a row and adds growing frost once the chain
 * passes a threshold. Every finished item use updates the count.
 */
package com.allenia.goldswands.block;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class IcedCreamEvents {

    /**
     * Stored in the player's persistent data. Any finished item that is not an iced cream removes
     * it, which restarts the chain.
     */
    private static final String TAG_STREAK = "goldswands_iced_cream_streak";
    /** Eating this many in a row has no extra effect; only exceeding it adds frost. */
    private static final int CHAIN_THRESHOLD = 3;
    /** Extra frost per eat beyond the threshold (1 second). */
    private static final int FROST_TICKS_PER_EXTRA = 20;
    /** Upper bound for the frozen ticks set by this handler. */
    private static final int MAX_FROST_TICKS = 130;

    @SubscribeEvent
    public static void onFinishUsingItem(LivingEntityUseItemEvent.Finish event) {
        // Exits before any tag is touched when f_46443_ is set. Non-player entities never affect a
        // streak.
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof Player player)) return;

        CompoundTag persisted = player.getPersistentData();
        boolean isIcedCream = event.getItem().m_150930_(ModBlocks.ICED_CREAM_ITEM.get());
        if (!isIcedCream) {
            persisted.m_128473_(TAG_STREAK);
            return;
        }

        int streak = persisted.m_128451_(TAG_STREAK) + 1;
        persisted.m_128405_(TAG_STREAK, streak);

        if (streak > CHAIN_THRESHOLD) {
            // Worked example: on the fourth in a row, (4 - 3) * 20 = 20 ticks; on the sixth, 60.
            // The sum with the current m_146888_() value is capped, so 100 + 60 becomes 130.
            int frostTicks = (streak - CHAIN_THRESHOLD) * FROST_TICKS_PER_EXTRA;
            player.m_146917_(Math.min(player.m_146888_() + frostTicks, MAX_FROST_TICKS));
        }
    }
}
