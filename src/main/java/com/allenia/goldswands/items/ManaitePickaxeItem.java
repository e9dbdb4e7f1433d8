/*
 * Pickaxe whose sneaking use on a STONE_LIKE block digs a tunnel 3 by 3 wide into the clicked
 * face, one layer per point of current mana up to 30. Ores and blocks outside STONE_LIKE are
 * skipped. Each layer spends 1 mana, and every broken block is reported to
 * MiningAmulet.onAbilityBreak. Durability is then charged in one go at 2 per layer. Client calls,
 * non-sneak use, targets outside the set and zero mana all fall back to the normal pickaxe use.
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

public class ManaitePickaxeItem extends PickaxeItem {

    /**
     * Upper limit on layers, whatever the player's mana.
     */
    private static final int MAX_TUNNEL_DEPTH = 30;
    /**
     * Cost per layer; a full 30-layer tunnel charges 60 in one m_41622_ call.
     */
    private static final int DURABILITY_COST_PER_DEPTH = 2;

    // Blocks the sneak-use tunnel is allowed to clear.
    private static final Set<Block> STONE_LIKE = Set.of(
            Blocks.f_50069_, Blocks.f_50122_, Blocks.f_50228_, Blocks.f_50334_,
            Blocks.f_152496_, Blocks.f_152550_, Blocks.f_50652_, Blocks.f_152551_,
            Blocks.f_50259_, Blocks.f_50134_, Blocks.f_50730_, Blocks.f_50137_);

    public ManaitePickaxeItem() {
        super(ManaiteTier.INSTANCE, 1, -2.8f, new Item.Properties());
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        // Tunnelling needs a server-side ServerLevel and a non-null player; otherwise the default
        // use handles the click.
        if (level.m_5776_() || player == null || !(level instanceof ServerLevel)) {
            return super.m_6225_(context);
        }
        if (!player.m_6144_()) return super.m_6225_(context);

        BlockPos clickedPos = context.m_8083_();
        BlockState clickedState = level.m_8055_(clickedPos);
        // Only the clicked block must be in STONE_LIKE to start; blocks in deeper layers that are
        // not in the set are simply skipped.
        if (!STONE_LIKE.contains(clickedState.m_60734_())) return super.m_6225_(context);

        // Tunnels into the face that was clicked.
        Direction into = context.m_43719_().m_122424_();
        // The axis picks which two coordinates form the cross-section.
        Direction.Axis intoAxis = into.m_122434_();

        // Mana is read once before digging: with 12 mana the tunnel is 12 layers, and with 80 it
        // stops at 30.
        int manaDepth = Math.min(MAX_TUNNEL_DEPTH, currentMana(player));
        if (manaDepth <= 0) return super.m_6225_(context);

        // Depth 0 is the layer holding the clicked block; depth n lies n steps along into.
        for (int depth = 0; depth < manaDepth; depth++) {
            BlockPos center = clickedPos.m_5484_(into, depth);
            for (int a = -1; a <= 1; a++) {
                for (int b = -1; b <= 1; b++) {
                    BlockPos pos = offsetPerpendicular(center, intoAxis, a, b);
                    BlockState state = level.m_8055_(pos);
                    Block block = state.m_60734_();
                    // Ore-tagged blocks and anything outside STONE_LIKE, air included, are left
                    // alone; the layer still costs mana even if nothing in it broke.
                    if (state.m_204336_(Tags.Blocks.ORES) || !STONE_LIKE.contains(block)) continue;
                    level.m_46953_(pos, true, player);
                    // Receives the state read before the break, because the position has already
                    // changed.
                    MiningAmulet.onAbilityBreak(level, player, pos, state);
                }
            }
            // One mana per layer, however many blocks broke, so the total spent equals manaDepth.
            ManaEvents.useMana(player, 1);
        }

        // Charged once after all layers; the callback runs m_21190_ for the hand taken from the
        // context.
        context.m_43722_().m_41622_(
                manaDepth * DURABILITY_COST_PER_DEPTH, player, p -> p.m_21190_(context.m_43724_()));
        level.m_5594_(null, clickedPos, SoundEvents.f_12442_, SoundSource.PLAYERS, 1f, 0.9f);
        return InteractionResult.m_19078_(false);
    }

    private static int currentMana(Player player) {
        // A player without the mana capability reads as 0, which makes manaDepth 0 and falls back
        // to normal use.
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(IManaCapability::getMana).orElse(0);
    }

    /** Offset a block perpendicular to {@code axis}: the two axes other than {@code axis}. */
    private static BlockPos offsetPerpendicular(BlockPos center, Direction.Axis axis, int a, int b) {
        // For Z, a shifts x and b shifts y; with a and b each running from -1 to 1, this covers
        // nine cells around center.
        return switch (axis) {
            case X -> center.m_7918_(0, a, b);
            case Y -> center.m_7918_(a, 0, b);
            case Z -> center.m_7918_(a, b, 0);
        };
    }
}
