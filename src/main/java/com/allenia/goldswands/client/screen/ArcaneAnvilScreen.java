/*
 * Draws the screen for ArcaneAnvilMenu in the style of an anvil, but labels the cost in mana. The
 * label is computed on the client. It runs ArcaneAnvilCombining.tryCombine again on the two input
 * slots and compares the result's manaCost with ManaClientData.mana. So the number shown and its
 * colour follow whatever the shared combining logic returns for the current inputs, not a value
 * stored in the menu.
 */
package com.allenia.goldswands.client.screen;

import com.allenia.goldswands.block.ArcaneAnvilCombining;
import com.allenia.goldswands.block.ArcaneAnvilMenu;
import com.allenia.goldswands.mana.ManaClientData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.ItemCombinerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class ArcaneAnvilScreen extends ItemCombinerScreen<ArcaneAnvilMenu> {

    private static final ResourceLocation ANVIL_LOCATION = new ResourceLocation("goldswands", "textures/gui/container/arcane_anvil.png");
    private static final int PANEL_GRAY = -3750202;
    private static final int COST_COLOR_AFFORDABLE = 0x80FF20;
    private static final int COST_COLOR_TOO_EXPENSIVE = 0xFF6060;
    private static final int COST_LABEL_BACKGROUND = 0x4F000000;

    public ArcaneAnvilScreen(ArcaneAnvilMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, ANVIL_LOCATION);
        // Title label x position.
        this.f_97728_ = 60;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        super.m_7286_(guiGraphics, partialTick, mouseX, mouseY);
        // Cover the name field area with a plain gray panel.
        guiGraphics.m_280509_(this.f_97735_ + 59, this.f_97736_ + 20, this.f_97735_ + 59 + 110, this.f_97736_ + 20 + 16, PANEL_GRAY);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mx, int my) {
        super.m_280003_(guiGraphics, mx, my);
        // Only show the cost when the result slot holds an item.
        if (!this.f_97732_.m_38853_(this.f_97732_.m_266562_()).m_6657_()) {
            return;
        }

        // The cost is worked out again from slots 0 and 1 instead of being read from the result
        // slot. A null result means the pair does not combine, and then no label is drawn even if
        // the result slot holds an item.
        ArcaneAnvilCombining.Result result = ArcaneAnvilCombining.tryCombine(
                this.f_97732_.m_38853_(0).m_7993_(),
                this.f_97732_.m_38853_(1).m_7993_());
        if (result == null) {
            return;
        }

        // Mirror the anvil's "too expensive" colouring: green when the player can
        // pay the mana cost, red when they can't.
        int color = ManaClientData.mana >= result.manaCost() ? COST_COLOR_AFFORDABLE : COST_COLOR_TOO_EXPENSIVE;
        Component text = Component.m_237110_("container.goldswands.mana_cost", result.manaCost());
        // Right-aligns the label so its background ends 8 pixels inside the panel width. For
        // example, with f_97726_ = 176 and a text width of 50, x = 176 - 8 - 50 - 2 = 116, the
        // background spans 114 to 168, and the text starts at 116.
        int x = this.f_97726_ - 8 - this.f_96547_.m_92852_(text) - 2;
        guiGraphics.m_280509_(x - 2, 67, this.f_97726_ - 8, 79, COST_LABEL_BACKGROUND);
        guiGraphics.m_280430_(this.f_96547_, text, x, 69, color);
    }

    @Override
    protected void m_266390_(GuiGraphics guiGraphics, int x, int y) {
        // Draws a 28x21 region taken from u = f_97726_, v = 0 of the anvil texture at (x+99,
        // y+45). This happens only when at least one input slot holds an item while the result
        // slot, whose index comes from m_266562_, is empty.
        if ((this.f_97732_.m_38853_(0).m_6657_() || this.f_97732_.m_38853_(1).m_6657_()) && !this.f_97732_.m_38853_(this.f_97732_.m_266562_()).m_6657_()) {
            guiGraphics.m_280218_(ANVIL_LOCATION, x + 99, y + 45, this.f_97726_, 0, 28, 21);
        }
    }
}
