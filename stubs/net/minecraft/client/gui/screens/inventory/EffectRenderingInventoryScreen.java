// Stand-in for Minecraft's EffectRenderingInventoryScreen: a container screen that names active effects (name plus level numeral) for its effect list; drawing is a no-op.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class EffectRenderingInventoryScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    public EffectRenderingInventoryScreen(T menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    private Component getEffectName(MobEffectInstance effect) {
        MutableComponent name = effect.m_19544_().m_19482_().m_6881_();
        int amplifier = effect.m_19564_();
        if (amplifier >= 1 && amplifier <= 9) {
            name.m_130946_(" ").m_7220_(Component.m_237115_("enchantment.level." + (amplifier + 1)));
        }
        return name;
    }
}
