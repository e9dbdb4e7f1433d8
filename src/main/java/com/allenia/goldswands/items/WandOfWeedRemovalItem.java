/*
 * Implements a wand that, when used on a plant block, burns away every connected block of the same
 * kind. A use goes through m_7203_, which checks the wand's cooldown, traces to the targeted block
 * and tests it with isShrubbery. On the branch where level.f_46443_ is false, it then spends mana
 * and durability and calls burnAway. burnAway collects the colony breadth-first using sameKind and
 * PLANT_PAIRS, draws a particle line with spawnFlameBeam, then clears each collected block and
 * rolls for a drop. The tooltip reads the same MANA_COST and COOLDOWN_TICKS constants that the
 * cast uses.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.mana.ManaEvents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Wand of Weed Removal — click a plant to burn its whole colony (same species,
 * breadth-first up to MAX_BLOCKS around it). Each burned plant also has a small
 * chance to drop something useful-ish: 10% gunpowder, 10% bone meal.
 */
public class WandOfWeedRemovalItem extends Item {
    /**
     * Mana spent per successful cast; it is public and is also shown in the tooltip.
     */
    public static final int MANA_COST = 2;
    /**
     * Passed to WandCooldown on every use and formatted for the tooltip.
     */
    private static final int COOLDOWN_TICKS = 100; // 5s
    /**
     * Upper bound on blocks collected in one cast; the scan stops once the patch list reaches this
     * size, so a colony larger than 4096 blocks is only partly burned.
     */
    private static final int MAX_BLOCKS = 4096;
    /**
     * Both chances share one roll per block, so together they give a 20% chance of a drop and
     * never both drops at once.
     */
    private static final float GUNPOWDER_CHANCE = 0.10f;
    private static final float BONE_MEAL_CHANCE = 0.10f;

    public WandOfWeedRemovalItem() {
        super(new Item.Properties().m_41487_(1).m_41503_(150));
    }

    /**
     * Only the clicked block is tested here; spreading during the scan uses sameKind instead, so
     * neighbouring blocks never need to pass this check.
     */
    public static boolean isShrubbery(BlockState state) {
        Block block = state.m_60734_();
        // Sculk veins are multiface blocks but never count as shrubbery.
        if (block instanceof net.minecraft.world.level.block.SculkVeinBlock) return false;
        // Matches by block class, by two specific blocks and by tag membership; any single match
        // is enough.
        return block instanceof net.minecraft.world.level.block.BushBlock
                || block instanceof net.minecraftforge.common.IPlantable
                || block instanceof net.minecraft.world.level.block.LeavesBlock
                || state.m_204336_(net.minecraft.tags.BlockTags.f_13035_)
                || block instanceof net.minecraft.world.level.block.VineBlock
                || block instanceof net.minecraft.world.level.block.MultifaceBlock
                || block instanceof net.minecraft.world.level.block.GrowingPlantBlock
                || block instanceof net.minecraft.world.level.block.CactusBlock
                // more farmable growables: sugar cane, bamboo (stalk + sapling),
                // chorus (plant + flower), cocoa, spore blossoms, big dripleaf,
                // hanging roots, huge mushrooms
                || block instanceof net.minecraft.world.level.block.SugarCaneBlock
                || block instanceof net.minecraft.world.level.block.BambooStalkBlock
                || block instanceof net.minecraft.world.level.block.BambooSaplingBlock
                || block instanceof net.minecraft.world.level.block.ChorusPlantBlock
                || block instanceof net.minecraft.world.level.block.ChorusFlowerBlock
                || block instanceof net.minecraft.world.level.block.CocoaBlock
                || block instanceof net.minecraft.world.level.block.SporeBlossomBlock
                || block instanceof net.minecraft.world.level.block.BigDripleafBlock
                || block instanceof net.minecraft.world.level.block.BigDripleafStemBlock
                || block instanceof net.minecraft.world.level.block.HangingRootsBlock
                || block instanceof net.minecraft.world.level.block.HugeMushroomBlock
                || block == Blocks.f_152544_ || block == Blocks.f_152543_
                || state.m_204336_(net.minecraft.tags.BlockTags.f_13041_)
                || state.m_204336_(net.minecraft.tags.BlockTags.f_13104_)
                || state.m_204336_(net.minecraft.tags.BlockTags.f_13073_);
    }

    /** Block pairs that should burn as one colony even though they're different
     *  blocks. */
    private static final Block[][] PLANT_PAIRS = {
            {Blocks.f_50575_, Blocks.f_50576_},
            {Blocks.f_152538_, Blocks.f_152539_},
            {Blocks.f_50702_, Blocks.f_50703_},
            {Blocks.f_50704_, Blocks.f_50653_},
            {Blocks.f_152545_, Blocks.f_152546_},
            {Blocks.f_50571_, Blocks.f_50570_},
            {Blocks.f_50490_, Blocks.f_50491_},
            {Blocks.f_50189_, Blocks.f_50187_},
            {Blocks.f_50190_, Blocks.f_50188_},
    };

    /**
     * Two blocks count as the same kind when they are identical or appear together in PLANT_PAIRS
     * in either order, found by a linear scan over the pairs.
     */
    private static boolean sameKind(Block a, Block b) {
        if (a == b) return true;
        for (Block[] pair : PLANT_PAIRS)
            if ((a == pair[0] && b == pair[1]) || (a == pair[1] && b == pair[0]))
                return true;
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        long now = level.m_46467_();
        // When the cooldown has not elapsed, the method returns early without spending mana or
        // durability.
        if (!WandCooldown.isReady(stack, player, now, COOLDOWN_TICKS))
            return InteractionResultHolder.m_19100_(stack);

        // With Fluid.NONE the trace ignores fluids, so the ray reaches a plant standing in water.
        BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.NONE);
        if (hit.m_6662_() == HitResult.Type.BLOCK && isShrubbery(level.m_8055_(hit.m_82425_()))) {
            if (!level.f_46443_) {
                // A failed mana check returns before the cooldown is recorded, so the player can
                // try again at once.
                if (!ManaEvents.hasMana(player, MANA_COST)) {
                    player.m_213846_(Component.m_237113_("§cNot enough mana!"));
                    return InteractionResultHolder.m_19100_(stack);
                }
                // Mana and one point of durability are spent before the burn starts.
                ManaEvents.useMana(player, MANA_COST);
                stack.m_41622_(1, player, holder -> holder.m_21190_(hand));
                burnAway((ServerLevel) level, player, hit.m_82425_());
            }
            // The cooldown is recorded on both sides of the f_46443_ check, but only after a valid
            // plant target is confirmed.
            WandCooldown.recordCast(stack, player, now);
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }
        // Missing a block or aiming at a non-plant spends nothing and starts no cooldown.
        return InteractionResultHolder.m_19098_(stack);
    }

    private static void burnAway(ServerLevel level, Player player, BlockPos origin) {
        // The clicked block's type is the reference that every later block is compared against.
        Block kind = level.m_8055_(origin).m_60734_();
        java.util.List<BlockPos> patch = new java.util.ArrayList<>();
        java.util.Set<BlockPos> seen = new java.util.HashSet<>();
        java.util.ArrayDeque<BlockPos> queue = new java.util.ArrayDeque<>();
        queue.add(origin);
        seen.add(origin);
        // Breadth-first flood fill over all 26 neighbours, including diagonals, so plants that
        // touch only at an edge or corner still join the colony.
        while (!queue.isEmpty() && patch.size() < MAX_BLOCKS) {
            BlockPos pos = queue.poll();
            patch.add(pos);
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        BlockPos next = pos.m_7918_(dx, dy, dz);
                        // Adding to seen before the m_46749_ check marks each position visited
                        // once, even when it fails that check or holds another block, so no
                        // position is queued or inspected twice.
                        if (seen.add(next) && level.m_46749_(next)) {
                            Block candidate = level.m_8055_(next).m_60734_();
                            if (sameKind(candidate, kind))  // same id spreads to its paired half, too
                                queue.add(next);
                        }
                    }
        }

        // One flame beam from the player to the centre of the clicked plant.
        spawnFlameBeam(level, player, net.minecraft.world.phys.Vec3.m_82512_(origin));

        // Burning happens in a second pass after the scan finishes, in the order the positions
        // were found, starting with the origin.
        for (BlockPos pos : patch) {
            BlockState state = level.m_8055_(pos);
            if (!sameKind(state.m_60734_(), kind)) continue; // skip blocks that changed since the scan
            level.m_7731_(pos, state.m_60819_().m_76188_(), 3);
            double px = pos.m_123341_() + 0.5, py = pos.m_123342_() + 0.5, pz = pos.m_123343_() + 0.5;
            level.m_8767_(ParticleTypes.f_123744_, px, py, pz, 2, 0.25, 0.25, 0.25, 0.01);
            level.m_8767_(ParticleTypes.f_123762_, px, py, pz, 1, 0.2, 0.2, 0.2, 0.01);
            // A single roll decides the drop: for example, 0.05 gives gunpowder, 0.15 gives bone
            // meal and 0.35 gives nothing.
            float roll = level.f_46441_.m_188501_();
            if (roll < GUNPOWDER_CHANCE)
                Block.m_49840_(level, pos, new ItemStack(Items.f_42403_));
            else if (roll < GUNPOWDER_CHANCE + BONE_MEAL_CHANCE)
                Block.m_49840_(level, pos, new ItemStack(Items.f_42499_));
        }

        // Both sounds play once at the origin, not once per burned block.
        level.m_5594_(null, origin, SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0F, 1.0F);
        level.m_5594_(null, origin, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.6F, 1.0F);
    }

    /** Server-side flame beam from just in front of the player's eye to the
     *  target position. */
    private static void spawnFlameBeam(ServerLevel level, Player player, net.minecraft.world.phys.Vec3 target) {
        // The beam starts half a block along the look direction from the eye, lowered by 0.2.
        net.minecraft.world.phys.Vec3 start = player.m_146892_()
                .m_82549_(player.m_20154_().m_82490_(0.5))
                .m_82492_(0.0, 0.2, 0.0);
        net.minecraft.world.phys.Vec3 delta = target.m_82546_(start);
        // The beam uses four points per block of distance: a target 5 blocks away gives 20 steps,
        // and the loop emits 21 particles including both ends. The floor of 1 keeps the later
        // division by steps from dividing by zero when the target is less than a quarter block
        // away.
        int steps = Math.max(1, (int) (delta.m_82553_() * 4.0));
        for (int i = 0; i <= steps; i++) {
            net.minecraft.world.phys.Vec3 p = start.m_82549_(delta.m_82490_((double) i / steps));
            level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Adds three lines (the description, the mana cost and the formatted cooldown), each in
        // its own colour.
        tooltip.add(Component.m_237115_("item.goldswands.wand_of_weed_removal.description").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost", MANA_COST).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.goldswands.cooldown", TooltipUtil.formatCooldown(COOLDOWN_TICKS)).m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
