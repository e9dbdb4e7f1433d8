/*
 * Draws a three-row chest-style container for WanderersPackMenu by cutting the generic_54 chest
 * texture into two pieces. The top piece covers the title bar and ROWS slot rows. The bottom piece
 * is the player-inventory section, drawn directly below it.
 */
package com.allenia.goldswands.client.screen;

import com.allenia.goldswands.items.WanderersPackMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class WanderersPackScreen extends AbstractContainerScreen<WanderersPackMenu> {
    private static final ResourceLocation CHEST = new ResourceLocation("minecraft", "textures/gui/container/generic_54.png");
    private static final int ROWS = 3;

    public WanderersPackScreen(WanderersPackMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // With ROWS = 3 the height is 114 + 54 = 168, and f_97731_ becomes 168 - 94 = 74.
        this.f_97727_ = 114 + ROWS * 18;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        this.m_280072_(g, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_, y = this.f_97736_;
        // The top piece is ROWS * 18 + 17 = 71 px tall. The inventory piece is taken from texture
        // y 126 and placed at y + 71, so the unused rows in between are skipped.
        g.m_280218_(CHEST, x, y, 0, 0, this.f_97726_, ROWS * 18 + 17);
        g.m_280218_(CHEST, x, y + ROWS * 18 + 17, 0, 126, this.f_97726_, 96);
    }
}
