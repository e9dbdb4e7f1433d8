// Stand-in for Minecraft's ChiseledBookShelfBlock: a shelf with six book slots (facing and one occupied flag per slot), placed with its front toward the player; using its front takes or puts the book of the slot that was hit.
package net.minecraft.world.level.block;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Sounds, game events, stats and the game's comparator output from the last slot used are all
 * absent here.
 */
public class ChiseledBookShelfBlock extends BaseEntityBlock {
    public static final List<BooleanProperty> f_260698_ = List.of(BooleanProperty.m_61465_("slot_0_occupied"), BooleanProperty.m_61465_("slot_1_occupied"), BooleanProperty.m_61465_("slot_2_occupied"),
            BooleanProperty.m_61465_("slot_3_occupied"), BooleanProperty.m_61465_("slot_4_occupied"), BooleanProperty.m_61465_("slot_5_occupied"));

    public ChiseledBookShelfBlock(BlockBehaviour.Properties p) {
        super(p);
        BlockState s = m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH);
        for (BooleanProperty b : f_260698_) s = s.m_61124_(b, false);
        m_49959_(s);
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        super.m_7926_(b);
        b.m_61104_(HorizontalDirectionalBlock.f_54117_);
        for (BooleanProperty p : f_260698_) b.m_61104_(p);
    }
    /** Placed with its front toward the player. */
    @Override public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext ctx) { return m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, ctx.m_8125_().m_122424_()); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    @Override public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ChiseledBookShelfBlockEntity(pos, state); }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.m_7702_(pos) instanceof ChiseledBookShelfBlockEntity shelf)) return InteractionResult.PASS;
        Direction facing = state.m_61143_(HorizontalDirectionalBlock.f_54117_);
        if (hit.m_82434_() != facing) return InteractionResult.PASS;
        int slot = slotAt(hit.m_82450_().m_82546_(Vec3.m_82528_(pos)), facing);
        if (state.m_61143_(f_260698_.get(slot))) {
            removeBook(level, pos, player, shelf, slot);
            return InteractionResult.m_19078_(level.m_5776_());
        }
        // Any held item goes onto the shelf, while the game shelves only items tagged as shelf
        // books and otherwise just consumes the use.
        ItemStack held = player.m_21120_(hand);
        if (held.m_41619_()) return InteractionResult.CONSUME;
        if (!level.m_5776_()) shelf.m_6836_(slot, held.m_41620_(1));
        return InteractionResult.m_19078_(level.m_5776_());
    }
    private static int slotAt(Vec3 local, Direction facing) {
        double u;
        switch (facing) {
            case NORTH: u = 1.0 - local.x; break;
            case SOUTH: u = local.x; break;
            case WEST: u = local.z; break;
            default: u = 1.0 - local.z;
        }
        int col = u < 0.375 ? 0 : u < 0.6875 ? 1 : 2;
        int row = local.y >= 0.5 ? 0 : 1;
        return col + row * 3;
    }
    private static void removeBook(Level level, BlockPos pos, Player player, ChiseledBookShelfBlockEntity shelf, int slot) {
        if (level.m_5776_()) return;
        ItemStack book = shelf.m_7407_(slot, 1);
        if (!player.m_150109_().m_36054_(book)) player.m_36176_(book, false);
    }
    @Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState now, boolean moving) {
        if (!state.m_60713_(now.m_60734_()) && level.m_7702_(pos) instanceof ChiseledBookShelfBlockEntity shelf && !shelf.m_7983_()) {
            for (int i = 0; i < shelf.m_6643_(); i++) {
                ItemStack s = shelf.m_8020_(i);
                if (!s.m_41619_()) Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), s);
            }
            shelf.m_6211_();
        }
        super.m_6810_(state, level, pos, now, moving);
    }
}
