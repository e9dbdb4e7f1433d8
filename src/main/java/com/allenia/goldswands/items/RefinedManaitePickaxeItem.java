/*
 * Extends the pickaxe so that a sneaking use on one of a fixed set of blocks removes a 3×3
 * cross-section of matching blocks, layer after layer, into the block from the clicked face. In
 * every other case it behaves as the parent PickaxeItem. The number of layers is the player's
 * capability mana, capped at 60. Each layer spends 1 mana through ManaEvents, and the stack loses
 * 2 durability per layer once digging ends. Each removed position is reported to MiningAmulet
 * together with the state it had before removal.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.amuletslot.MiningAmulet;
import com.allenia.goldswands.mana.IManaCapability;
import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;

/**
 * Mana-hybrid pickaxe. A sneak + right-click on a stone-like block digs a 3×3 tunnel into the
 * clicked face: each layer costs 1 mana, up to the available mana (max 60). Durability is consumed
 * per tunneled layer.
 */
public class RefinedManaitePickaxeItem extends PickaxeItem
{
    /**
     * Caps layers per use, so a player with more than 60 mana spends at most 60 in one use.
     */
    private static final int MAX_TUNNEL_DEPTH = 60;
    /** Durability consumed per tunneled mining layer. */
    private static final int DURABILITY_COST_PER_DEPTH = 2;

    /** Blocks the tunnel may break; the clicked block must be one of these as well. */
    private static final Set<Block> STONE_LIKE = Set.of(
            Blocks.f_50069_, Blocks.f_50122_, Blocks.f_50228_, Blocks.f_50334_,
            Blocks.f_152496_, Blocks.f_152550_, Blocks.f_50652_, Blocks.f_152551_,
            Blocks.f_50259_, Blocks.f_50134_, Blocks.f_50730_, Blocks.f_50137_);

    public RefinedManaitePickaxeItem()
    {
        super(RefinedManaiteTier.INSTANCE, 1, -2.8F, new Item.Properties());
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        if (level.m_5776_() || player == null || !(level instanceof ServerLevel))
        {
            return super.m_6225_(context);
        }

        // Only a sneaking use triggers the tunnel; otherwise this is a plain pickaxe.
        if (!player.m_6144_())
        {
            return super.m_6225_(context);
        }

        BlockPos clickedPos = context.m_8083_();
        BlockState clickedState = level.m_8055_(clickedPos);
        if (!STONE_LIKE.contains(clickedState.m_60734_()))
        {
            return super.m_6225_(context);
        }

        // The tunnel runs into the clicked face, one 3×3 layer per point of mana
        // (≤ MAX_TUNNEL_DEPTH per use).
        Direction into = context.m_43719_().m_122424_();
        // Only the axis is needed to choose the two perpendicular offsets; the direction itself
        // moves from one layer to the next.
        Direction.Axis intoAxis = into.m_122434_();

        // The depth is fixed before digging starts. With 25 mana the tunnel is 25 layers deep and
        // spends 25 mana; with 100 mana it stops at 60.
        int manaDepth = Math.min(MAX_TUNNEL_DEPTH, currentMana(player));
        if (manaDepth <= 0)
        {
            return super.m_6225_(context);
        }

        // Layer 0 is the clicked block's own plane, so a depth of 1 removes only the 3×3 area
        // around the clicked block.
        for (int d = 0; d < manaDepth; d++)
        {
            BlockPos ringBlock = clickedPos.m_5484_(into, d);
            for (int side = -1; side <= 1; side++)
            {
                for (int up = -1; up <= 1; up++)
                {
                    BlockPos pos = offsetPerpendicular(ringBlock, intoAxis, side, up);
                    BlockState state = level.m_8055_(pos);
                    Block block = state.m_60734_();

                    // Safety: never tunnel ores — let them be broken the normal way. Skip any block
                    // that isn't stone-like.
                    if (state.m_204336_(Tags.Blocks.ORES) || !STONE_LIKE.contains(block))
                    {
                        continue;
                    }
                    // The state was read before breaking, so the amulet receives the block as it
                    // was rather than the emptied position.
                    level.m_46953_(pos, true, player);
                    // Let the mining amulet react to the ability break.
                    MiningAmulet.onAbilityBreak(level, player, pos, state);
                }
            }
            // Each layer costs one mana.
            ManaEvents.useMana(player, 1);
        }
        // Durability is charged as one total after the loop: for example, 10 layers cost 20.
        context.m_43722_().m_41622_(manaDepth * DURABILITY_COST_PER_DEPTH, player,
                e -> e.m_21190_(context.m_43724_()));

        level.m_5594_(null, clickedPos, SoundEvents.f_12442_, SoundSource.PLAYERS, 1.0F, 0.9F);
        return InteractionResult.m_19078_(false);
    }

    private static int currentMana(Player player)
    {
        // A player without the mana capability reads as 0, which makes the use fall back to the
        // plain pickaxe.
        return player.getCapability(ManaCapabilityProvider.MANA).map(IManaCapability::getMana).orElse(0);
    }

    /**
     * The block offset by {@code side} and {@code up} along the two axes perpendicular to the
     * tunnel, selecting the 3×3 ring facing the hit face.
     */
    private static BlockPos offsetPerpendicular(BlockPos center, Direction.Axis intoAxis, int side, int up)
    {
        // The two coordinates other than the tunnel axis vary, and side and up each run from -1 to
        // 1, which gives the nine positions. For the X axis those are Y and Z, for Y they are X
        // and Z, and for Z they are X and Y.
        return switch (intoAxis)
        {
            case X -> center.m_7918_(0, side, up);
            case Y -> center.m_7918_(side, 0, up);
            case Z -> center.m_7918_(side, up, 0);
        };
    }

}
