// Stand-in for Minecraft's EffectRenderingInventoryScreen: a container screen that lists its player's active effects beside the panel, each by its name (plus level numeral); drawing keeps the text only.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class EffectRenderingInventoryScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    public EffectRenderingInventoryScreen(T menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /** The screen, then the player's effects in order, each named by getEffectName, in a column right of the panel. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        int y = f_97736_;
        for (MobEffectInstance effect : f_96541_.f_91074_.m_21220_().stream().sorted().toList()) {
            graphics.m_280430_(f_96547_, getEffectName(effect), f_97735_ + f_97726_ + 30, y + 6, 0xFFFFFF);
            y += 33;
        }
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
