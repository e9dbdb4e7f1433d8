// Stand-in for Minecraft's ShieldItem: blocks while used (72000 ticks, BLOCK animation), repaired with planks; no banner pattern rendering.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/**
 * Unlike the vanilla shield, the constructor registers no dispenser behaviour, and a
 * banner-patterned shield keeps the plain name and shows no pattern tooltip.
 */
public class ShieldItem extends Item {
    public static final int f_151177_ = 5;
    public static final float f_151178_ = 3.0F;

    public ShieldItem(Properties props) { super(props); }

    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.BLOCK; }
    @Override public int getUseDuration(ItemStack stack) { return 72000; }
    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }
    @Override public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return repair.m_204117_(net.minecraft.tags.TagKey.m_203882_(net.minecraft.core.registries.Registries.f_256913_, new net.minecraft.resources.ResourceLocation("minecraft", "planks"))) || super.isValidRepairItem(stack, repair); }
    @Override public EquipmentSlot getEquipmentSlot(ItemStack stack) { return EquipmentSlot.OFFHAND; }
    @Override public boolean canPerformAction(ItemStack stack, ToolAction action) { return ToolActions.DEFAULT_SHIELD_ACTIONS.contains(action); }
}
