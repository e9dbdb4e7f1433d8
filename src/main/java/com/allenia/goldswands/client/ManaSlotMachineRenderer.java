/*
 * Draws three items side by side inside a slot-machine block, one per reel, each showing the
 * reel's locked result or a symbol that changes over time. The render method reads the machine's
 * roll start tick, its facing and, for each reel, whether that reel has stopped at the current
 * time. Stopped reels show the machine's stored result, and spinning reels get a symbol from
 * spinningFace, which picks it from SlotMachineRewards. Nothing is drawn when the machine has no
 * level or no roll has started. Each item is drawn inside its own pushed pose.
 */
package com.allenia.goldswands.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.allenia.goldswands.block.ManaSlotMachineBlock;
import com.allenia.goldswands.block.ManaSlotMachineBlockEntity;
import com.allenia.goldswands.block.SlotMachineRewards;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Draws a spinning/locked symbol on each of the three reels in the machine window.
 */
public class ManaSlotMachineRenderer implements BlockEntityRenderer<ManaSlotMachineBlockEntity> {
    /**
     * Scale applied after positioning, so each item model is drawn at a quarter of its normal
     * size.
     */
    private static final float ITEM_SIZE = 0.25F;
    private static final float SLOT_SPACING = 0.3125F; // 5/16 of a block between reels
    private static final double DEPTH_BEHIND_CENTRE = 0.25; // pull each item back into the machine block

    private final ItemRenderer itemRenderer;

    public ManaSlotMachineRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.m_234447_();
    }

    @Override
    public void m_6922_(ManaSlotMachineBlockEntity machine, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay) {
        Level level = machine.m_58904_();
        if (level == null) return;
        long now = level.m_46467_();
        if (machine.getRollStartTick() < 0) return; // nothing to show until a roll has started

        // Falls back to NORTH when the block state does not have the FACING property.
        Direction facing = machine.m_58900_().m_61138_((Property) ManaSlotMachineBlock.FACING)
                ? (Direction) machine.m_58900_().m_61143_((Property) ManaSlotMachineBlock.FACING) : Direction.NORTH;
        // Axis perpendicular to the facing; the reels are spread along it.
        Direction side = facing.m_122427_();

        for (int reel = 0; reel < 3; reel++) {
            ItemStack face = machine.isReelStopped(reel, now)
                    ? machine.getResult(reel)
                    : spinningFace(now, machine.m_58899_().m_121878_(), reel);
            if (face.m_41619_()) continue;

            // Reels 0, 1 and 2 give offsets of -0.3125, 0 and +0.3125 along side, so the middle
            // reel sits on the block's centre line.
            double lateral = (reel - 1) * SLOT_SPACING;
            // Starts at the block centre, moves 0.25 against the facing and then along side. For
            // example, a facing with x component +1 and a side with x component 0 give x = 0.5 -
            // 0.25 = 0.25 for every reel.
            double x = 0.5 - facing.m_122429_() * DEPTH_BEHIND_CENTRE + side.m_122429_() * lateral;
            double z = 0.5 - facing.m_122431_() * DEPTH_BEHIND_CENTRE + side.m_122431_() * lateral;

            // Push and pop wrap every reel, so this reel's translate, rotate and scale never carry
            // over to the next reel.
            poseStack.m_85836_();
            poseStack.m_85837_(x, 0.5, z);
            // The rotation is 180 degrees minus the facing's angle, so the items turn with the
            // machine's facing.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - facing.m_122435_()));
            poseStack.m_85841_(ITEM_SIZE, ITEM_SIZE, ITEM_SIZE);
            itemRenderer.m_269128_(face, ItemDisplayContext.FIXED, packedLight, packedOverlay,
                    poseStack, buffer, level, 0);
            poseStack.m_85849_();
        }
    }

    /**
     * Hashes the position key, the reel and a frame number into an index. The same inputs always
     * give the same symbol, so identical times show the same face. Returns the empty stack when
     * there are no symbols, and the caller then skips the reel.
     */
    private static ItemStack spinningFace(long now, long posKey, int reel) {
        List<SlotMachineRewards.Symbol> symbols = SlotMachineRewards.symbols();
        if (symbols.isEmpty()) return ItemStack.f_41583_;
        // A new frame every couple of ticks, scattered by position and reel so machines don't flicker in step.
        long frame = now / 2L;
        long mixed = posKey * 31 + reel * 7919L + frame * 104729L;
        // The xor folds high bits into the low ones. floorMod keeps the index within 0..size-1
        // even when mixed is negative, whether from overflow or from a negative position key.
        int index = Math.floorMod(mixed ^ (mixed >>> 17), symbols.size());
        return symbols.get(index).display();
    }

    @Override
    public boolean m_5932_(ManaSlotMachineBlockEntity machine) {
        return false;
    }

    @Override
    public int m_142163_() {
        return 48;
    }
}
