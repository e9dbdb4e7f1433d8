// Stand-in for Minecraft's CrossbowItem: loads ammo (Multishot loads three) into the stack's "ChargedProjectiles" tag after the charge time and shoots them on the next use; no sound, loaded fireworks are spent without flying.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

public class CrossbowItem extends ProjectileWeaponItem {
    private static final String TAG_CHARGED = "Charged", TAG_CHARGED_PROJECTILES = "ChargedProjectiles";

    public CrossbowItem(Properties props) { super(props); }

    @Override public Predicate<ItemStack> m_6442_() { return f_43006_; }
    @Override public Predicate<ItemStack> m_6437_() { return f_43005_; }
    @Override public int m_6615_() { return 8; }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (m_40932_(stack)) {
            performShooting(level, player, hand, stack, m_40871_(stack, Items.f_42688_) ? 1.6F : 3.15F, 1.0F);
            m_40884_(stack, false);
            return InteractionResultHolder.m_19096_(stack);
        }
        if (!player.m_6298_(stack).m_41619_()) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    @Override public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (m_8105_(stack) - timeLeft >= m_40939_(stack) && !m_40932_(stack) && tryLoadProjectiles(entity, stack)) m_40884_(stack, true);
    }

    private static boolean tryLoadProjectiles(LivingEntity entity, ItemStack crossbow) {
        int shots = EnchantmentHelper.m_44843_(Enchantments.f_44959_, crossbow) == 0 ? 1 : 3;
        boolean creative = entity instanceof Player p && p.m_150110_().f_35937_;
        ItemStack ammo = entity.m_6298_(crossbow);
        // The game copies each extra Multishot shot from the ammo as it was before the first
        // split, so the last arrow still loads three. Here the extras copy the same stack. Example
        // in survival with one arrow: i=0 splits it off and the stack empties; i=1 finds it empty
        // and returns true with one shot loaded.
        for (int i = 0; i < shots; i++) {
            if (ammo.m_41619_() && creative) ammo = new ItemStack(Items.f_42412_);
            if (ammo.m_41619_()) return i > 0;
            ItemStack loaded = i > 0 || creative ? ammo.m_255036_(1) : ammo.m_41620_(1);
            if (ammo.m_41619_() && entity instanceof Player p) p.m_150109_().m_36057_(ammo);
            addChargedProjectile(crossbow, loaded);
        }
        return true;
    }

    private static void addChargedProjectile(ItemStack crossbow, ItemStack ammo) {
        CompoundTag tag = crossbow.m_41784_();
        ListTag list = tag.m_128425_(TAG_CHARGED_PROJECTILES, Tag.TAG_LIST) ? tag.m_128437_(TAG_CHARGED_PROJECTILES, Tag.TAG_COMPOUND) : new ListTag();
        list.add(ammo.m_41739_(new CompoundTag()));
        tag.m_128365_(TAG_CHARGED_PROJECTILES, list);
    }

    private static List<ItemStack> getChargedProjectiles(ItemStack crossbow) {
        List<ItemStack> out = new ArrayList<>();
        CompoundTag tag = crossbow.m_41783_();
        if (tag != null && tag.m_128425_(TAG_CHARGED_PROJECTILES, Tag.TAG_LIST)) {
            ListTag list = tag.m_128437_(TAG_CHARGED_PROJECTILES, Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) out.add(ItemStack.m_41712_(list.m_128728_(i)));
        }
        return out;
    }
    private static List<ItemStack> m_40941_(ItemStack crossbow) { return getChargedProjectiles(crossbow); }

    private static void clearChargedProjectiles(ItemStack crossbow) {
        CompoundTag tag = crossbow.m_41783_();
        if (tag != null) tag.m_128473_(TAG_CHARGED_PROJECTILES);
    }

    public static void performShooting(Level level, LivingEntity shooter, InteractionHand hand, ItemStack crossbow, float velocity, float inaccuracy) {
        List<ItemStack> shots = getChargedProjectiles(crossbow);
        boolean creative = shooter instanceof Player p && p.m_150110_().f_35937_;
        for (int i = 0; i < shots.size(); i++) {
            ItemStack ammo = shots.get(i);
            if (ammo.m_41619_()) continue;
            float angle = i == 0 ? 0.0F : i == 1 ? -10.0F : 10.0F;
            shootProjectile(level, shooter, hand, crossbow, ammo, 1.0F, creative, velocity, inaccuracy, angle);
        }
        // The game's onCrossbowShot also triggers the shot-crossbow advancement and the item-used
        // stat for a server player; this stub only clears the loaded projectiles.
        onCrossbowShot(level, shooter, crossbow);
    }
    public static void m_40887_(Level level, LivingEntity shooter, InteractionHand hand, ItemStack crossbow, float velocity, float inaccuracy) { performShooting(level, shooter, hand, crossbow, velocity, inaccuracy); }

    private static void shootProjectile(Level level, LivingEntity shooter, InteractionHand hand, ItemStack crossbow, ItemStack ammo, float soundPitch, boolean creative, float velocity, float inaccuracy, float angle) {
        if (level.f_46443_) return;
        boolean firework = ammo.m_150930_(Items.f_42688_);
        if (!firework) {
            AbstractArrow arrow = getArrow(level, shooter, crossbow, ammo);
            if (creative || angle != 0.0F) arrow.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
            // The game turns the look vector by the angle around the shooter's up vector; this
            // stub adds the angle to the yaw.
            arrow.m_37251_(shooter, shooter.m_146909_(), shooter.m_146908_() + angle, 0.0F, velocity, inaccuracy);
            level.m_7967_(arrow);
        }
        crossbow.m_41622_(firework ? 3 : 1, shooter, e -> e.m_21190_(hand));
    }
    private static void m_40894_(Level level, LivingEntity shooter, InteractionHand hand, ItemStack crossbow, ItemStack ammo, float soundPitch, boolean creative, float velocity, float inaccuracy, float angle) {
        shootProjectile(level, shooter, hand, crossbow, ammo, soundPitch, creative, velocity, inaccuracy, angle);
    }

    private static AbstractArrow getArrow(Level level, LivingEntity shooter, ItemStack crossbow, ItemStack ammo) {
        ArrowItem arrowItem = (ArrowItem) (ammo.m_41720_() instanceof ArrowItem ? ammo.m_41720_() : Items.f_42412_);
        AbstractArrow arrow = arrowItem.m_6394_(level, ammo, shooter);
        if (shooter instanceof Player) arrow.m_36762_(true);
        arrow.m_36793_(true);
        int pierce = EnchantmentHelper.m_44843_(Enchantments.f_44961_, crossbow);
        if (pierce > 0) arrow.m_36767_((byte) pierce);
        return arrow;
    }
    private static AbstractArrow m_40914_(Level level, LivingEntity shooter, ItemStack crossbow, ItemStack ammo) { return getArrow(level, shooter, crossbow, ammo); }

    private static void onCrossbowShot(Level level, LivingEntity shooter, ItemStack crossbow) { clearChargedProjectiles(crossbow); }
    private static void m_40905_(Level level, LivingEntity shooter, ItemStack crossbow) { onCrossbowShot(level, shooter, crossbow); }

    public static boolean m_40932_(ItemStack stack) { CompoundTag t = stack.m_41783_(); return t != null && t.m_128471_(TAG_CHARGED); }
    public static void m_40884_(ItemStack stack, boolean charged) { stack.m_41784_().m_128379_(TAG_CHARGED, charged); }
    public static boolean m_40871_(ItemStack stack, Item item) { return getChargedProjectiles(stack).stream().anyMatch(s -> s.m_150930_(item)); }
    public static int m_40939_(ItemStack stack) {
        int quick = EnchantmentHelper.m_44843_(Enchantments.f_44958_, stack);
        return quick == 0 ? 25 : 25 - 5 * quick;
    }
    @Override public int getUseDuration(ItemStack stack) { return m_40939_(stack) + 3; }
    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.CROSSBOW; }
}
