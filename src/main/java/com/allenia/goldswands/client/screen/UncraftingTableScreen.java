/*
 * Draws the screen for UncraftingTableMenu by reusing the vanilla crafting-table background
 * texture. The crafting arrow from that texture is redrawn flipped horizontally over its usual
 * spot, so it points the other way. Rendering goes through the standard container screen, with
 * this class supplying only the background layer.
 */
package com.allenia.goldswands.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.allenia.goldswands.block.UncraftingTableMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * Renders the Uncrafting Table using the vanilla crafting-table texture, with the
 * crafting arrow drawn mirrored.
 */
public class UncraftingTableScreen extends AbstractContainerScreen<UncraftingTableMenu> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("textures/gui/container/crafting_table.png");

    public UncraftingTableScreen(UncraftingTableMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97728_ = 29; // title x offset
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The panel is centred by hand from the screen size and the container's width and height
        // fields.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // Full crafting-table background.
        graphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);

        // The vanilla crafting arrow, mirrored to point left.
        // Taken from the arrow's texture position (89,34), mirrored in place and pushed
        // right by one arrow width so it lands where vanilla draws it.
        graphics.m_280168_().m_85836_();
        // Translating to x+113 and scaling x by -1 maps the arrow's columns 0..24 to screen x+113
        // down to x+89, so the flipped arrow covers the same 89..113 span as the unflipped one.
        graphics.m_280168_().m_252880_(x + 89 + 24, y + 34, 0);
        graphics.m_280168_().m_85841_(-1, 1, 1);
        // The negative scale reverses the quad's winding, so face culling is turned off only for
        // this one draw and turned back on right after.
        RenderSystem.disableCull();
        graphics.m_280218_(TEXTURE, 0, 0, 89, 34, 24, 17);
        RenderSystem.enableCull();
        graphics.m_280168_().m_85849_();
    }
}
