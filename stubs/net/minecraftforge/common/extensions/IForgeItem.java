// Stand-in for Forge's IForgeItem: the item hooks Forge adds (per-stack size, damage, enchantability, tool actions, equip checks) with the plain default answers; Item implements it.
package net.minecraftforge.common.extensions;

import com.google.common.collect.Multimap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.ToolAction;

public interface IForgeItem {
    private Item self() { return (Item) this; }

    default int getMaxStackSize(ItemStack stack) { return self().m_41459_(); }
    default int getMaxDamage(ItemStack stack) { return self().m_41462_(); }
    default int getDamage(ItemStack stack) { return stack.m_41773_(); }
    default <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity, Consumer<T> onBroken) { return amount; }
    default void verifyTagAfterLoad(CompoundTag tag) { }
    default boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return self().m_8096_(state); }
    default Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) { return self().m_7167_(slot); }
    default FoodProperties getFoodProperties(ItemStack stack, LivingEntity entity) { return self().m_41473_(); }
    default float getXpRepairRatio(ItemStack stack) { return 2.0F; }
    default int getEnchantmentValue(ItemStack stack) { return self().m_6473_(); }
    default int getEnchantmentLevel(ItemStack stack, Enchantment enchantment) { return EnchantmentHelper.getTagEnchantmentLevel(enchantment, stack); }
    default Map<Enchantment, Integer> getAllEnchantments(ItemStack stack) { return EnchantmentHelper.m_44831_(stack); }
    default boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) { return enchantment.f_44672_.m_7454_(stack.m_41720_()); }
    default boolean isBookEnchantable(ItemStack stack, ItemStack book) { return true; }
    default ItemStack getCraftingRemainingItem(ItemStack stack) { return self().m_41470_() ? new ItemStack(self().m_41469_()) : ItemStack.f_41583_; }
    default boolean hasCraftingRemainingItem(ItemStack stack) { return self().m_41470_(); }
    default boolean canPerformAction(ItemStack stack, ToolAction action) { return false; }
    default int getBurnTime(ItemStack stack, RecipeType<?> type) { return -1; }
    default boolean canEquip(ItemStack stack, EquipmentSlot slot, Entity entity) { return Mob.m_147233_(stack) == slot; }
    default EquipmentSlot getEquipmentSlot(ItemStack stack) { return null; }
    default AABB getSweepHitBox(ItemStack stack, Player player, Entity target) { return target.m_20191_().m_82377_(1.0D, 0.25D, 1.0D); }
    /**
     * Always false in this stub. In Forge, the default allows repair for an item that can take
     * damage unless that item was marked as not repairable.
     */
    default boolean isRepairable(ItemStack stack) { return false; }
}
