// Stand-in for Minecraft's Raid: only the leader banner; no raids are run.
package net.minecraft.world.entity.raid;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class Raid {
    /** The ominous banner: a white banner named as the game names it (its patterns are not rebuilt). */
    public static ItemStack m_37779_() {
        Item banner = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "white_banner"));
        ItemStack stack = banner == null ? ItemStack.f_41583_ : new ItemStack(banner);
        if (!stack.m_41619_()) stack.m_41714_(Component.m_237115_("block.minecraft.ominous_banner"));
        return stack;
    }
}
