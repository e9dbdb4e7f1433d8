// Stand-in for Minecraft's BucketItem: fires Forge's FillBucketEvent, then picks up a fluid source it is aimed at (empty bucket) or places its fluid's block; no sound or vaporising.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.eventbus.api.Event;

public class BucketItem extends Item {
    private final Supplier<? extends Fluid> fluidSupplier;

    public BucketItem(Supplier<? extends Fluid> fluid, Properties props) { super(props); this.fluidSupplier = fluid; }
    public BucketItem(Fluid fluid, Properties props) { this(() -> fluid, props); }

    public Fluid getFluid() { return fluidSupplier.get(); }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        Fluid content = getFluid();
        boolean empty = content == Fluids.f_76191_;
        BlockHitResult hit = m_41435_(level, player, empty ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE);
        FillBucketEvent event = new FillBucketEvent(player, stack, level, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return InteractionResultHolder.m_19100_(stack);
        if (event.getResult() == Event.Result.ALLOW && event.getFilledBucket() != null) {
            if (player.m_150110_().f_35937_) return InteractionResultHolder.m_19090_(stack);
            stack.m_41774_(1);
            if (stack.m_41619_()) return InteractionResultHolder.m_19090_(event.getFilledBucket());
            if (!player.m_150109_().m_36054_(event.getFilledBucket())) player.m_36176_(event.getFilledBucket(), false);
            return InteractionResultHolder.m_19090_(stack);
        }
        if (hit.m_6662_() != HitResult.Type.BLOCK) return InteractionResultHolder.m_19098_(stack);
        BlockPos pos = hit.m_82425_();
        // Unlike the game, which asks the block itself (its BucketPickup hook) to give up its
        // fluid after mayInteract and mayUseItemAt checks, this stub takes any source fluid at the
        // spot and overwrites the block there.
        if (empty) {
            FluidState fs = level.m_6425_(pos);
            if (!fs.m_76170_()) return InteractionResultHolder.m_19100_(stack);
            Item filled = fs.m_76152_().m_6859_();
            level.m_7731_(pos, Fluids.f_76191_.m_76145_().m_76188_(), 11);
            return InteractionResultHolder.m_19092_(ItemUtils.m_41813_(stack, player, new ItemStack(filled)), level.f_46443_);
        }
        BlockPos target = level.m_8055_(pos).m_247087_() ? pos : pos.m_121945_(hit.m_82434_());
        if (!m_142073_(player, level, target, hit)) return InteractionResultHolder.m_19100_(stack);
        return InteractionResultHolder.m_19092_(m_40699_(stack, player), level.f_46443_);
    }

    public static ItemStack m_40699_(ItemStack stack, Player player) { return !player.m_150110_().f_35937_ ? new ItemStack(Items.f_42446_) : stack; }

    /** Places the fluid's block at pos when that spot is air or replaceable by it. */
    public boolean m_142073_(Player player, Level level, BlockPos pos, BlockHitResult hit) {
        Fluid content = getFluid();
        if (content == Fluids.f_76191_) return false;
        // The game's version also fills waterloggable blocks; this stub only places the fluid
        // where the block is replaceable, so a waterloggable block is refused.
        if (!level.m_8055_(pos).m_247087_()) return false;
        return level.m_7731_(pos, content.m_76145_().m_76188_(), 11);
    }
}
