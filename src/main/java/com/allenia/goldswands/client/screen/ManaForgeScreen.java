/*
 * Draws the mana forge container screen by reusing the furnace texture: the full panel is drawn
 * first, its flame area is painted over with flat gray, and a progress arrow is added only while
 * f_97732_ reports it is lit. Labels and the overlays around the superclass render follow in fixed
 * order.
 */
package com.allenia.goldswands.client.screen;

import com.allenia.goldswands.block.ManaForgeMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class ManaForgeScreen extends AbstractContainerScreen<ManaForgeMenu> {
    private static final int PANEL_GRAY = 0xFFC6C6C6;
    private static final ResourceLocation FURNACE_TEXTURE = new ResourceLocation("minecraft", "textures/gui/container/furnace.png");

    private static final int FLAME_X = 56;
    private static final int FLAME_Y = 36;
    private static final int FLAME_WIDTH = 14;
    private static final int FLAME_HEIGHT = 14;

    private static final int ARROW_U = 176;
    private static final int ARROW_V = 14;
    private static final int ARROW_WIDTH = 24;
    private static final int ARROW_HEIGHT = 16;
    private static final int ARROW_X = 79;
    private static final int ARROW_Y = 34;

    public ManaForgeScreen(ManaForgeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        // Set 94 above the bottom of the 166-pixel height, giving 72, which the label step uses as
        // the y of its second string.
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.m_280218_(FURNACE_TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);

        // Cover the furnace flame area with a solid 14x14 gray panel.
        int flameGapX1 = f_97735_ + FLAME_X;
        int flameGapY1 = f_97736_ + FLAME_Y;
        // Paints from (x, y) to (x + 14, y + 14) past the panel origin, hiding the texture's flame
        // region at offset 56, 36.
        guiGraphics.m_280509_(flameGapX1, flameGapY1, flameGapX1 + 14, flameGapY1 + 14, PANEL_GRAY);

        // Draw the vanilla furnace arrow up to the current cooking progress.
        if (f_97732_.isLit()) {
            // Width is progress plus one, so a progress of 0 still shows one column and 23 shows
            // all 24; the strip is cut from u 176, v 14 at a fixed 16 rows.
            int scaledWidth = f_97732_.getCookingProgress() + 1;
            guiGraphics.m_280218_(FURNACE_TEXTURE, f_97735_ + ARROW_X, f_97736_ + ARROW_Y, ARROW_U, ARROW_V, scaledWidth, ARROW_HEIGHT);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Centers the title: a 60-pixel-wide title gives (176 - 60) / 2 = 58; the second string
        // sits at x 8 on the row set in the constructor.
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, (f_97726_ - f_96547_.m_92852_(this.f_96539_)) / 2, 6, 0x404040, false);
        guiGraphics.m_280614_(this.f_96547_, this.f_169604_, 8, f_97731_, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Runs before the superclass render so what it paints stays under the panel, while
        // m_280072_ runs afterwards so its output lands on top.
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        m_280072_(guiGraphics, mouseX, mouseY);
    }
}
