/*
 * Handles the wand's right-click. The use method ray-casts up to RANGE blocks, accepts only a hit
 * on a block's upward face, and on the server hands the clicked position to arm. arm checks the
 * tome and its selected spell, the space above the target, the target's top face and the player's
 * mana, and drops repeats through LAST_ARM. It then charges mana and durability, places or reuses
 * the marker block and adds an Armed entry to its block entity, with drawTrail and a sound as
 * feedback.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.block.DelayedMagicBlockEntity;
import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.block.WorldIdentitySavedData;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import com.allenia.goldswands.spells.ParticleBatch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Delayed Magic Wand: lets the player arm a delayed spell on a clicked block,
 * using the spell currently selected in the Spellbook Slot tome.
 *
 * <p>Right-click the top face of a sturdy block: the wand spends
 * <b>{@value #MANA_COST} mana</b> and 1 durability, then places a marker
 * above that block (a {@link DelayedMagicBlockEntity}) carrying the tome's
 * selected spell and a snapshot of your current health and mana.
 */
public class DelayedMagicWandItem extends Item {

    public static final int MANA_COST = 20;

    private static final double RANGE = 30.0;

    /** Last arm per player as {tick, packed position}; one arm per tick and position. */
    private static final Map<UUID, Long[]> LAST_ARM = new HashMap<>();

    public DelayedMagicWandItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        BlockHitResult hit = raycast(level, player);
        // The hit-type and face checks run on both sides before the client branch, so a click that
        // misses a top face gets the same result on client and server.
        if (hit == null || hit.m_6662_() != HitResult.Type.BLOCK
                || hit.m_82434_() != Direction.UP) {
            return InteractionResultHolder.m_19098_(held);
        }

        // Only the server reaches arm, which is what makes the ServerLevel cast inside arm hold.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(held);
        }

        return arm(level, player, hand, hit.m_82425_())
                ? InteractionResultHolder.m_19096_(held)
                : InteractionResultHolder.m_19098_(held);
    }

    @Nullable
    private static BlockHitResult raycast(Level level, Player player) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(RANGE));
        // Blocks are matched by their outline shape and fluids are ignored, so the ray passes
        // through water and lava to the block beneath.
        return level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }

    private static boolean arm(Level level, Player player, InteractionHand hand, BlockPos target) {
        // The delayed spell comes from the player's Spellbook Slot tome.
        ItemStack tome = SpellBookSlot.get(player);
        if (tome.m_41619_() || !TomeUtil.isTome(tome.m_41720_())) {
            return false;
        }
        String spellKey = TomeSpellAccess.selectedKeyOf(tome);
        if (spellKey == null) return false;

        BlockPos markerPos = target.m_7494_();
        // The marker space must either pass the state check on its own or already hold a
        // DELAYED_MAGIC block, which lets several arms stack on one marker.
        if (!(level.m_8055_(markerPos).m_247087_()
                || level.m_8055_(markerPos).m_60713_(ModBlocks.DELAYED_MAGIC.get()))) {
            return false;
        }
        // The targeted block must have a sturdy top face.
        if (!level.m_8055_(target).m_60783_(level, target, Direction.UP)) {
            return false;
        }
        // All checks finish before anything is spent, so a refused arm costs neither mana nor
        // durability.
        if (!ManaEvents.hasMana(player, MANA_COST)) {
            return false;
        }

        // Ignore a second arm by the same player on the same tick at the same position.
        long tick = level.m_46467_();
        long posKey = target.m_121878_();
        Long[] last = LAST_ARM.get(player.m_20148_());
        // Both Long elements are unboxed for comparison against the primitives. Example: two calls
        // on tick 500 at the same target return false for the second, while the same target on
        // tick 501, or another target on tick 500, proceeds and replaces the stored pair.
        if (last != null && last[0] == tick && last[1] == posKey) {
            return false;
        }
        LAST_ARM.put(player.m_20148_(), new Long[] { tick, posKey });

        // Spend the mana and one durability.
        ManaEvents.useMana(player, MANA_COST);
        player.m_21120_(hand).m_41622_(1, player, p -> p.m_21190_(hand));

        // Place the marker on the block (set it above your target).
        if (!level.m_8055_(markerPos).m_60713_(ModBlocks.DELAYED_MAGIC.get())) {
            level.m_46597_(markerPos, ModBlocks.DELAYED_MAGIC.get().m_49966_());
        }
        if (!(level.m_7702_(markerPos) instanceof DelayedMagicBlockEntity be)) {
            return false;
        }
        ServerLevel serverLevel = (ServerLevel) level;
        be.add(new DelayedMagicBlockEntity.Armed(
                spellKey,
                player.m_20148_(),
                player.m_36316_().getName(),
                WorldIdentitySavedData.get(serverLevel),
                player.m_21223_(),
                player.m_21233_(),
                ManaEvents.getMana(player)
        ));
        drawTrail(serverLevel, player, markerPos);
        serverLevel.m_5594_(null, markerPos,
                SoundEvents.f_144243_, SoundSource.PLAYERS, 0.6F, 1.6F);
        return true;
    }

    private static void drawTrail(ServerLevel level, Player player, BlockPos markerPos) {
        Vec3 from = player.m_146892_().m_82549_(player.m_20154_().m_82490_(0.4));
        Vec3 to = Vec3.m_82539_(markerPos);
        // Three points per block of distance, with at least four steps: a 10-block gap gives 30
        // steps and 31 particles, and a 1-block gap gives max(4, 3) = 4 steps and 5 particles.
        int steps = Math.max(4, (int) (from.m_82554_(to) * 3));
        ParticleBatch particleBatch = new ParticleBatch(level);
        for (int i = 0; i <= steps; i++) {
            // i / steps runs from 0 to 1 inclusive, so the first particle sits 0.4 ahead of the
            // eye and the last at the point built from markerPos.
            Vec3 at = from.m_165921_(to, (double) i / steps);
            particleBatch.add(ParticleTypes.f_123809_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
        }
        // All points are queued in the batch and sent together after the loop.
        particleBatch.send();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.delayed_magic_wand.description")
                .m_130940_(ChatFormatting.GRAY));
        // MANA_COST is passed as the translation argument, so the shown cost follows the constant.
        tooltip.add(Component.m_237110_("item.goldswands.delayed_magic_wand.mana", MANA_COST)
                .m_130940_(ChatFormatting.BLUE));
    }
}
