// Stand-in for Minecraft's CauldronInteraction: what using an item on a cauldron does, per cauldron kind (unknown items pass); the bootstrap fills the empty and water maps with water buckets and bottles (no sound, no stats).
package net.minecraft.core.cauldron;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface CauldronInteraction {
    Map<Item, CauldronInteraction> f_175606_ = m_175617_();
    Map<Item, CauldronInteraction> f_175607_ = m_175617_();
    Map<Item, CauldronInteraction> f_175608_ = m_175617_();
    Map<Item, CauldronInteraction> f_175609_ = m_175617_();

    InteractionResult m_175710_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack stack);

    /** The game's bootstrap of the vanilla maps: water in and out by bucket and bottle. */
    static void bootStrap() {
        f_175606_.put(Items.f_42447_, (state, level, pos, player, hand, stack) ->
                fill(level, pos, player, hand, stack, Blocks.f_152476_.m_49966_().m_61124_(LayeredCauldronBlock.f_153514_, 3), new ItemStack(Items.f_42446_)));
        f_175607_.put(Items.f_42447_, f_175606_.get(Items.f_42447_));
        f_175606_.put(Items.f_42589_, (state, level, pos, player, hand, stack) -> PotionUtils.m_43579_(stack) != Potions.f_43599_ ? InteractionResult.PASS
                : fill(level, pos, player, hand, stack, Blocks.f_152476_.m_49966_(), new ItemStack(Items.f_42590_)));
        f_175607_.put(Items.f_42446_, (state, level, pos, player, hand, stack) -> state.m_61143_(LayeredCauldronBlock.f_153514_) != 3 ? InteractionResult.PASS
                : fill(level, pos, player, hand, stack, Blocks.f_50256_.m_49966_(), new ItemStack(Items.f_42447_)));
        f_175607_.put(Items.f_42590_, (state, level, pos, player, hand, stack) -> {
            int lv = state.m_61143_(LayeredCauldronBlock.f_153514_);
            return fill(level, pos, player, hand, stack, lv == 1 ? Blocks.f_50256_.m_49966_() : state.m_61124_(LayeredCauldronBlock.f_153514_, lv - 1),
                    PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43599_));
        });
    }

    /** Puts the new cauldron state in and hands the player the filled or emptied container for the used one. */
    private static InteractionResult fill(Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack used, BlockState now, ItemStack back) {
        if (!level.m_5776_()) {
            player.m_21008_(hand, ItemUtils.m_41813_(used, player, back));
            level.m_46597_(pos, now);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    static Object2ObjectOpenHashMap<Item, CauldronInteraction> m_175617_() {
        Object2ObjectOpenHashMap<Item, CauldronInteraction> map = new Object2ObjectOpenHashMap<>();
        map.defaultReturnValue((state, level, pos, player, hand, stack) -> InteractionResult.PASS);
        return map;
    }
}
