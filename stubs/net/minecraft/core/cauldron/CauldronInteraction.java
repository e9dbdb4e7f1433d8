// Stand-in for Minecraft's CauldronInteraction: what using an item on a cauldron does, per cauldron kind (maps start empty; unknown items pass).
package net.minecraft.core.cauldron;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface CauldronInteraction {
    Map<Item, CauldronInteraction> f_175606_ = m_175617_();
    Map<Item, CauldronInteraction> f_175607_ = m_175617_();
    Map<Item, CauldronInteraction> f_175608_ = m_175617_();
    Map<Item, CauldronInteraction> f_175609_ = m_175617_();

    InteractionResult m_175710_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack stack);

    static Object2ObjectOpenHashMap<Item, CauldronInteraction> m_175617_() {
        Object2ObjectOpenHashMap<Item, CauldronInteraction> map = new Object2ObjectOpenHashMap<>();
        map.defaultReturnValue((state, level, pos, player, hand, stack) -> InteractionResult.PASS);
        return map;
    }
}
