// Stand-in for Minecraft's BlockItem: places its block's placement state at the clicked spot (then the block's setPlacedBy), fires Forge's place event (undone when canceled) and uses one item; no sound.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;

public class BlockItem extends Item {
    public static final String f_150696_ = "BlockEntityTag";
    private final Block block;

    public BlockItem(Block block, Properties props) {
        super(props);
        this.block = block;
        f_41373_.put(block, this);
    }

    public Block m_40614_() { return block; }
    public Block getBlock() { return m_40614_(); }

    @Override public InteractionResult useOn(UseOnContext ctx) { return m_40576_(new BlockPlaceContext(ctx)); }

    public InteractionResult m_40576_(BlockPlaceContext ctx) {
        if (!ctx.m_7059_()) return InteractionResult.FAIL;
        BlockState state = m_5965_(ctx);
        if (state == null) return InteractionResult.FAIL;
        Level level = ctx.m_43725_();
        BlockSnapshot replaced = BlockSnapshot.create(level, ctx.m_8083_());
        if (!level.m_7731_(ctx.m_8083_(), state, 11)) return InteractionResult.FAIL;
        Player player = ctx.m_43723_();
        BlockState placed = level.m_8055_(ctx.m_8083_());
        // No block entity or block state data is copied from the stack's tag here, unlike
        // Minecraft.
        if (placed.m_60713_(state.m_60734_())) placed.m_60734_().m_6402_(level, ctx.m_8083_(), placed, player, ctx.m_43722_());
        if (player != null && !level.f_46443_ && MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(replaced,
                level.m_8055_(ctx.m_8083_().m_121945_(ctx.m_43719_().m_122424_())), player))) {
            level.m_7731_(ctx.m_8083_(), replaced.getReplacedBlock(), 11);
            return InteractionResult.FAIL;
        }
        ItemStack stack = ctx.m_43722_();
        if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
    public InteractionResult place(BlockPlaceContext ctx) { return m_40576_(ctx); }
    /**
     * Returns the block's placement state unchecked, unlike Minecraft, which gives null when the
     * state cannot survive there or would overlap an entity.
     */
    protected BlockState m_5965_(BlockPlaceContext ctx) { return block.m_5573_(ctx); }

    public static CompoundTag m_186336_(ItemStack stack) { return stack.m_41737_(f_150696_); }
    @Override public String m_5524_() { return block.m_7705_(); }
}
