/*
 * A throwable spear item. A use starts only while the stack's m_41773_ value is below m_41776_
 * minus one. Once ten ticks have been held, the server shows particles each use tick. Releasing
 * after that threshold on the server damages the stack, spawns a ManaiteSpearEntity built from it,
 * plays a sound and empties the hand. Both tick handlers get held time by subtracting the
 * remaining count from the 72000 returned by m_8105_. Client setup supplies a shared renderer and
 * a hand offset for when the spear is not being used.
 */
package com.allenia.goldswands.items;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.client.SpearItemRenderer;
import com.allenia.goldswands.entity.ManaiteSpearEntity;

import java.util.function.Consumer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class SpearItem extends Item {

    /**
     * Minimum held ticks before particles appear and before a release throws; shorter holds do
     * nothing.
     */
    private static final int THROW_THRESHOLD_TIME = 10;

    public SpearItem() {
        super(new Item.Properties().m_41503_(400));
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // Adds the Enchantments.f_44955_ entry on top of whatever the superclass already accepts
        // at the table.
        return enchantment == Enchantments.f_44955_ || super.canApplyAtEnchantingTable(stack, enchantment);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Fixed base for the held-time arithmetic; with 71990 remaining, 72000 - 71990 gives 10
        // held ticks, exactly the threshold.
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // No use begins when m_41773_ is within one of m_41776_, e.g. 399 against 400, and the
        // stack is handed back through m_19100_.
        if (stack.m_41773_() >= stack.m_41776_() - 1) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // Starts the use in this hand; what happens next comes from the tick and release handlers.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        // Particles go through ServerLevel, so client calls return at once.
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Example: with 71995 remaining, 5 ticks have passed and nothing is shown yet.
        int heldTicks = m_8105_(stack) - remainingUseDuration;
        if (heldTicks < THROW_THRESHOLD_TIME) return;

        // Three particles per tick, 0.3 below the m_20188_ height, with 0.3 spread on each axis
        // and 0.05 speed.
        serverLevel.m_8767_(
            ParticleTypes.f_123809_,
            livingEntity.m_20185_(),
            livingEntity.m_20188_() - 0.3,
            livingEntity.m_20189_(),
            3,
            0.3, 0.3, 0.3,
            0.05
        );
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entityLiving, int timeLeft) {
        // Only players can throw; other users release with no effect.
        if (!(entityLiving instanceof Player player)) return;

        int heldTicks = m_8105_(stack) - timeLeft;
        // Holds shorter than THROW_THRESHOLD_TIME end without a throw and without any damage to
        // the stack.
        if (heldTicks < THROW_THRESHOLD_TIME) return;

        // Only the server creates entities and damages the stack.
        if (level.m_5776_()) {
            return;
        }

        InteractionHand hand = player.m_7655_();
        // Damage happens before the entity exists; the break callback uses the hand captured just
        // above.
        stack.m_41622_(1, player, p -> p.m_21190_(hand));

        // If that damage emptied the stack, no entity is created.
        if (stack.m_41619_()) {
            return;
        }

        // The entity receives the same stack object that the hand is cleared of below.
        ManaiteSpearEntity thrown = new ManaiteSpearEntity(level, player, stack);

        thrown.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0f, 2.5f, 0.0f);

        level.m_7967_(thrown);
        level.m_6269_(null, thrown, SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0f, 1.0f);

        // The hand is emptied with ItemStack.f_41583_ only after the entity is added and the sound
        // played.
        player.m_21008_(hand, ItemStack.f_41583_);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return SpearItemRenderer.INSTANCE;
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm,
                                                   ItemStack itemInHand, float partialTick, float equipProcess,
                                                   float swingProcess) {
                // Returns false for the default transform while this player is using this exact
                // stack, compared by reference.
                if (player.m_6117_() && player.m_21211_() == itemInHand) {
                    return false; // use the default transform while the spear is being used
                }
                // side mirrors the x offset: the right arm gives +0.56, the left -0.56.
                int side = arm == HumanoidArm.RIGHT ? 1 : -1;
                // The y offset drops as equipProcess grows: -0.52 at 0, -1.12 at 1.
                poseStack.m_252880_(side * 0.56f, -0.52f + equipProcess * -0.6f, -0.72f);
                return true;
            }
        });
    }
}
