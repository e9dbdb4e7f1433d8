/*
 * Defines a shield that blocks normally but, when used from the offhand while sneaking, charges a
 * spear-style throw instead. Starting that use sets a charging flag on the stack, the animation
 * hook reads the flag, and release clears it. If the button was held long enough, the server then
 * spends about a third of the player's mana (rounded up), damages the shield by one and launches
 * it as a projectile carrying the mana spent. A stored rune name is added to the tooltip, and
 * client rendering is handed to a dedicated renderer.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.client.ManaIngrainedShieldRenderer;
import com.allenia.goldswands.entity.ThrownManaShieldEntity;
import com.allenia.goldswands.mana.ManaEvents;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

/** Mana-ingrained shield: can be braced in the offhand, or hurled as a mana projectile. */
public class ManaIngrainedShieldItem extends ShieldItem {

    /** Tag set while a sneaking offhand use is charging a throw. */
    private static final String TAG_CHARGING = "GoldswandsCharging";

    /** Holding right-click (charging) for this many ticks or more commits to a throw. */
    private static final int THROW_THRESHOLD_TIME = 10;

    /** Tag storing which rune (if any) is applied to this shield. */
    public static final String TAG_APPLIED_RUNE = "GoldswandsAppliedRune";

    public static final String RUNE_EARTH = "earth";
    public static final String RUNE_WATER = "water";
    public static final String RUNE_LIGHTNING = "lightning";
    public static final String RUNE_FIRE = "fire";
    public static final String RUNE_SOUL = "soul";
    public static final String RUNE_SCULK = "sculk";

    @Nullable
    public static String getAppliedRune(ItemStack stack) {
        // A stack with no tag has no rune, and an empty stored value is also returned as null, so
        // callers only need to test for null.
        if (!stack.m_41782_()) return null;
        String rune = stack.m_41784_().m_128461_(TAG_APPLIED_RUNE);
        return rune.isEmpty() ? null : rune;
    }

    public ManaIngrainedShieldItem() {
        // 672 is the stack's maximum damage, which the throw guard in the use handler compares
        // against.
        super(new Item.Properties().m_41503_(672));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only a sneaking offhand use starts a throw; any other use falls through to ordinary
        // shield blocking.
        if (hand == InteractionHand.OFF_HAND && player.m_6144_()) {
            // Refuses when the shield is within one point of breaking: with max 672, damage 671 or
            // more fails. So the throw's own 1 damage never starts on a shield it would destroy.
            if (stack.m_41773_() >= stack.m_41776_() - 1) return InteractionResultHolder.m_19100_(stack);
            // The flag is set before use begins so the animation hook already sees it on the first
            // tick.
            stack.m_41784_().m_128379_(TAG_CHARGING, true);
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        // Clearing here stops a flag left by an interrupted charge from turning a normal block
        // into a throw on release.
        stack.m_41749_(TAG_CHARGING);
        return super.m_7203_(level, player, hand);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return isCharging(stack) ? UseAnim.SPEAR : super.m_6164_(stack);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entityLiving, int timeLeft) {
        if (!isCharging(stack)) return;
        // Cleared before any early return, so short holds and client-side releases never leave the
        // stack marked as charging.
        stack.m_41749_(TAG_CHARGING);
        if (!(entityLiving instanceof Player player)) return;

        // Held time is use duration minus ticks remaining: with duration D and D-10 remaining, 10
        // ticks are held, which meets the threshold.
        int heldTicks = this.m_8105_(stack) - timeLeft;
        if (heldTicks < THROW_THRESHOLD_TIME) return;

        // The client stops after clearing its own flag; mana, damage and spawning happen only on
        // the server.
        if (level.m_5776_()) return;

        // Rounds one third upward: 10 mana gives (10+2)/3 = 4 spent, and 0 mana gives 0, so a
        // throw still happens with nothing spent.
        int manaUsed = (ManaEvents.getMana(player) + 2) / 3;
        ManaEvents.useMana(player, manaUsed);
        stack.m_41622_(1, player, p -> p.m_21190_(InteractionHand.OFF_HAND));
        // If that one point of damage broke the shield, nothing is thrown.
        if (stack.m_41619_()) return;

        ThrownManaShieldEntity thrown = new ThrownManaShieldEntity(level, player, stack, manaUsed);
        // Aimed from the player's pitch and yaw at speed 2.5 with no spread.
        thrown.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 2.5F, 0.0F);
        level.m_7967_(thrown);
        level.m_6269_(null, thrown, SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0F, 1.0F);
        // Emptying the offhand after spawning leaves the shield only inside the thrown entity.
        player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
    }

    public static boolean isCharging(ItemStack stack) {
        // Reading through the create-on-demand tag call gives an untagged stack an empty tag; a
        // missing flag reads as false.
        return stack.m_41784_().m_128471_(TAG_CHARGING);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        String rune = getAppliedRune(stack);
        if (rune != null) {
            // Builds the translation key from the rune name, e.g. "fire" gives
            // item.goldswands.fire_rune.
            tooltip.add(Component.m_237115_("item.goldswands." + rune + "_rune"));
        }
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return ManaIngrainedShieldRenderer.INSTANCE;
            }
        });
    }
}
