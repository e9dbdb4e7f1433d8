// Stand-in for Minecraft's CriteriaTriggers: the vanilla triggers the project fires. Their conditions are not evaluated here (the mod's advancements use only "minecraft:impossible", awarded in code), so firing them records nothing.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import java.util.Collection;

public class CriteriaTriggers {
    public static final ConsumeItemTrigger f_10592_ = new ConsumeItemTrigger();
    public static final EnchantedItemTrigger f_10575_ = new EnchantedItemTrigger();
    public static final FishingRodHookedTrigger f_10553_ = new FishingRodHookedTrigger();

    public static class ConsumeItemTrigger implements CriterionTrigger {
        public ResourceLocation m_7295_() { return new ResourceLocation("consume_item"); }
        public void m_23682_(ServerPlayer player, ItemStack stack) {}
    }
    public static class EnchantedItemTrigger implements CriterionTrigger {
        public ResourceLocation m_7295_() { return new ResourceLocation("enchanted_item"); }
        public void m_27668_(ServerPlayer player, ItemStack stack, int levels) {}
    }
    public static class FishingRodHookedTrigger implements CriterionTrigger {
        public ResourceLocation m_7295_() { return new ResourceLocation("fishing_rod_hooked"); }
        public void m_40416_(ServerPlayer player, ItemStack rod, FishingHook hook, Collection<ItemStack> items) {}
    }
}
