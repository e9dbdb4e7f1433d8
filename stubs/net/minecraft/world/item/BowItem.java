// Stand-in for Minecraft's BowItem: charge by holding use, release fires Forge's ArrowLooseEvent and shoots an arrow with power/punch/flame and costs ammo and durability; no sound.
package net.minecraft.world.item;

import java.util.function.Predicate;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

public class BowItem extends ProjectileWeaponItem {
    public static final int f_150622_ = 20;
    public static final int f_150623_ = 15;

    public BowItem(Properties props) { super(props); }

    @Override public void releaseUsing(ItemStack bow, Level level, LivingEntity shooter, int timeLeft) {
        if (!(shooter instanceof Player player)) return;
        boolean free = player.m_150110_().f_35937_ || EnchantmentHelper.m_44843_(Enchantments.f_44952_, bow) > 0;
        ItemStack ammo = player.m_6298_(bow);
        int charge = net.minecraftforge.event.ForgeEventFactory.onArrowLoose(bow, level, player, m_8105_(bow) - timeLeft, !ammo.m_41619_() || free);
        if (charge < 0) return;
        float power = m_40661_(charge);
        if (ammo.m_41619_() && !free) return;
        if (ammo.m_41619_()) ammo = new ItemStack(Items.f_42412_);
        if (power < 0.1D) return;
        boolean infinite = player.m_150110_().f_35937_ || (ammo.m_41720_() instanceof ArrowItem a && a.isInfinite(ammo, bow, player));
        if (!level.f_46443_) {
            ArrowItem arrowItem = (ArrowItem) (ammo.m_41720_() instanceof ArrowItem ? ammo.m_41720_() : Items.f_42412_);
            AbstractArrow arrow = customArrow(arrowItem.m_6394_(level, ammo, player));
            arrow.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, power * 3.0F, 1.0F);
            if (power == 1.0F) arrow.m_36762_(true);
            int p = EnchantmentHelper.m_44843_(Enchantments.f_44988_, bow);
            if (p > 0) arrow.m_36781_(arrow.m_36789_() + p * 0.5D + 0.5D);
            int k = EnchantmentHelper.m_44843_(Enchantments.f_44989_, bow);
            if (k > 0) arrow.m_36735_(k);
            if (EnchantmentHelper.m_44843_(Enchantments.f_44990_, bow) > 0) arrow.m_20254_(100);
            bow.m_41622_(1, player, e -> e.m_21190_(player.m_7655_()));
            if (infinite || player.m_150110_().f_35937_ && (ammo.m_150930_(Items.f_42737_) || ammo.m_150930_(Items.f_42738_)))
                arrow.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
            level.m_7967_(arrow);
        }
        // No item-used stat is awarded here, unlike Minecraft, which awards it after each shot.
        if (!infinite && !player.m_150110_().f_35937_) {
            ammo.m_41774_(1);
            if (ammo.m_41619_()) player.m_150109_().m_36057_(ammo);
        }
    }

    public static float m_40661_(int ticks) {
        float f = ticks / 20.0F;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(f, 1.0F);
    }
    public static float getPowerForTime(int ticks) { return m_40661_(ticks); }

    @Override public int getUseDuration(ItemStack stack) { return 72000; }
    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.BOW; }
    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack bow = player.m_21120_(hand);
        boolean hasAmmo = !player.m_6298_(bow).m_41619_();
        // Forge's ArrowNockEvent is not posted here, unlike Forge's bow, where a handler's result
        // replaces this one.
        if (!player.m_150110_().f_35937_ && !hasAmmo) return InteractionResultHolder.m_19100_(bow);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(bow);
    }
    @Override public Predicate<ItemStack> m_6437_() { return f_43005_; }
    @Override public int m_6615_() { return 15; }
    public AbstractArrow customArrow(AbstractArrow arrow) { return arrow; }
}
