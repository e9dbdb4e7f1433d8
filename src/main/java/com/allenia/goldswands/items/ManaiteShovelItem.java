package com.allenia.goldswands.items;

import com.allenia.goldswands.mana.IManaCapability;
import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ManaiteShovelItem extends ShovelItem {

    private static final int MAX_TUNNEL_DEPTH = 30;

    public ManaiteShovelItem() {
        super(ManaiteTier.INSTANCE, 1.5f, -3.0f, new Properties());
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();

        if (level.m_5776_()
                || player == null
                || !(level instanceof ServerLevel serverLevel)) {
            return super.m_6225_(context);
        }

        // Defer to vanilla shovel behaviour (path, campfire)
        InteractionResult vanillaResult = super.m_6225_(context);
        if (vanillaResult != InteractionResult.PASS) return vanillaResult;

        if (!player.m_6144_()) return InteractionResult.PASS;

        // Determine whether the clicked block is actually a block that a shovel can mine
        BlockPos clickedPos = context.m_8083_();
        if (!level.m_8055_(clickedPos).m_204336_(BlockTags.f_144283_)) {
            return InteractionResult.PASS;
        }

        int depth = Math.min(MAX_TUNNEL_DEPTH, currentMana(player));
        if (depth <= 0) return InteractionResult.PASS;

        // Tunnel 3x3 into the clicked face, one slice per point of mana
        Direction into = context.m_43719_().m_122424_();
        Direction.Axis intoAxis = into.m_122434_();

        for (int d = 0; d < depth; d++) {

            // Center of this slice of the tunnel
            BlockPos center = clickedPos.m_5484_(into, d);

            for (int dA = -1; dA <= 1; dA++) {
                for (int dB = -1; dB <= 1; dB++) {

                    // Determine this cell's block
                    BlockPos pos = offsetPerpendicular(center, intoAxis, dA, dB);
                    BlockState state = serverLevel.m_8055_(pos);

                    // Check if it's eligible to be mined
                    if (!state.m_204336_(BlockTags.f_144283_)) continue;

                    // Break it, dropping its items
                    serverLevel.m_46953_(pos, true, player);
                }
            }

            ManaEvents.useMana(player, 1);
        }

        serverLevel.m_5594_(null, clickedPos, SoundEvents.f_12406_, SoundSource.PLAYERS, 1.0f, 0.9f);
        return InteractionResult.m_19078_(false);
    }

    private static int currentMana(Player player) {
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(IManaCapability::getMana)
                .orElse(0);
    }

    // Returns a new position offset from `center` perpendicular to the tunnelling direction (that is, to `axis`)
    // by the two offsets `a` and `b`, which range from -1 to 1
    private static BlockPos offsetPerpendicular(BlockPos center, Direction.Axis axis, int a, int b) {
        return switch (axis) {
            case X -> center.m_7918_(0, a, b);
            case Y -> center.m_7918_(a, 0, b);
            case Z -> center.m_7918_(a, b, 0);
        };
    }

}
