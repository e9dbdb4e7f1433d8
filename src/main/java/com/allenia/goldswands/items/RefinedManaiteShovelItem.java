/*
 * Extends the shovel so that, when the parent's handling of a block use passes, a sneaking player
 * on the server can tunnel into the clicked block. Tunnel length comes from the player's mana
 * capability at two blocks per mana point, up to MAX_TUNNEL_DEPTH. Each step clears a 3x3
 * cross-section of blocks in the tag the clicked block must carry, and one mana is spent every
 * second step. One sound plays at the clicked position afterwards.
 */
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class RefinedManaiteShovelItem extends ShovelItem {
    /**
     * Maximum number of steps along the dig direction, however much mana the player has.
     */
    private static final int MAX_TUNNEL_DEPTH = 60;

    public RefinedManaiteShovelItem() {
        super(RefinedManaiteTier.INSTANCE, 1.5F, -3.0F, new Item.Properties());
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        // On the client, with no player, or outside a ServerLevel, only the parent behaviour runs,
        // so blocks are broken only on the server.
        if (level.m_5776_() || player == null || !(level instanceof ServerLevel serverLevel)) {
            return super.m_6225_(context);
        }

        // The parent runs first, and any result other than PASS means it handled the use, so no
        // tunnel is dug.
        InteractionResult vanillaResult = super.m_6225_(context);
        if (vanillaResult != InteractionResult.PASS) {
            return vanillaResult;
        }
        if (!player.m_6144_()) {
            return InteractionResult.PASS;
        }

        BlockPos clickedPos = context.m_8083_();
        if (!level.m_8055_(clickedPos).m_204336_(BlockTags.f_144283_)) {
            return InteractionResult.PASS;
        }

        // 1 mana buys 2 blocks of tunnel, capped at MAX_TUNNEL_DEPTH.
        int depth = Math.min(MAX_TUNNEL_DEPTH, currentMana(player) * 2);
        // A missing capability reads as 0 mana, which gives depth 0, so nothing is dug or spent.
        if (depth <= 0) {
            return InteractionResult.PASS;
        }

        // The clicked face points out of the block, so its opposite points into it; clicking a top
        // face digs downward.
        Direction into = context.m_43719_().m_122424_(); // the way we dig
        Direction.Axis intoAxis = into.m_122434_();

        // At d = 0 the clicked block's own layer is cleared.
        for (int d = 0; d < depth; d++) {
            BlockPos center = clickedPos.m_5484_(into, d);
            // a 3x3 face perpendicular to the dig direction, centred on the current tunnel position
            for (int a = -1; a <= 1; a++) {
                for (int b = -1; b <= 1; b++) {
                    BlockPos pos = offsetPerpendicular(center, intoAxis, a, b);
                    if (serverLevel.m_8055_(pos).m_204336_(BlockTags.f_144283_)) {
                        // true = drop the block's loot
                        serverLevel.m_46953_(pos, true, player);
                    }
                }
            }
            // one mana per two blocks
            if (d % 2 == 1) {
                // With 5 mana, depth is 10, so this runs at d = 1, 3, 5, 7 and 9 and spends all 5;
                // with 40 mana, depth caps at 60 and only 30 is spent.
                ManaEvents.useMana(player, 1);
            }
        }
        serverLevel.m_5594_(null, clickedPos, SoundEvents.f_12406_, SoundSource.PLAYERS, 1.0F, 0.9F);
        return InteractionResult.m_19078_(false);
    }

    /**
     * Gives 0 when the player has no mana capability.
     */
    private static int currentMana(Player player) {
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(IManaCapability::getMana)
                .orElse(0);
    }

    /**
     * Spreads a and b over the two axes other than the dig axis, so the 3x3 face stays
     * perpendicular; digging along X varies Y by a and Z by b.
     */
    private static BlockPos offsetPerpendicular(BlockPos center, Direction.Axis axis, int a, int b) {
        return switch (axis) {
            case X -> center.m_7918_(0, a, b);
            case Y -> center.m_7918_(a, 0, b);
            case Z -> center.m_7918_(a, b, 0);
        };
    }
}
