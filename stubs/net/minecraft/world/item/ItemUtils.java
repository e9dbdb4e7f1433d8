// Stand-in for Minecraft's ItemUtils: start using at once, swap a used stack for its filled result, drop a destroyed container item's contents.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ItemUtils {
    public static InteractionResultHolder<ItemStack> m_150959_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        return InteractionResultHolder.m_19090_(player.m_21120_(hand));
    }

    public static ItemStack m_41817_(ItemStack used, Player player, ItemStack filled, boolean keepInCreative) {
        boolean creative = player.m_150110_().f_35937_;
        if (keepInCreative && creative) {
            if (!player.m_150109_().m_36063_(filled)) player.m_150109_().m_36054_(filled);
            return used;
        }
        used.m_41774_(1);
        if (used.m_41619_()) return filled;
        if (!player.m_150109_().m_36054_(filled)) player.m_36176_(filled, false);
        return used;
    }

    /** Drops the contents of a destroyed container item where its item entity was. */
    public static void m_150952_(net.minecraft.world.entity.item.ItemEntity entity, java.util.stream.Stream<ItemStack> contents) {
        Level level = entity.m_9236_();
        if (level.f_46443_) return;
        contents.forEach(s -> level.m_7967_(new net.minecraft.world.entity.item.ItemEntity(level, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), s)));
    }

    public static ItemStack m_41813_(ItemStack used, Player player, ItemStack filled) { return m_41817_(used, player, filled, true); }
}
