/*
 * Renders the Spell Extractor container screen: a 260×250 frame built from pieces of the vanilla
 * furnace texture, the player inventory strip, frames for the menu's first 16 slots, and an Absorb
 * button. Pressing Absorb swaps in a ConfirmScreen. Only a confirmed answer sends a menu button
 * click, and either answer comes back to this same screen instance. Slot and inventory positions
 * come from SpellExtractorMenu, so the drawn frames and labels follow the menu layout.
 */
package com.allenia.goldswands.client.screen;

import com.allenia.goldswands.block.SpellExtractorMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Spell Extractor container screen. Draws a vanilla-style panel stretched to the screen size, the
 * player inventory, the extractor slots and an Absorb button that asks for confirmation.
 */
public class SpellExtractorScreen extends AbstractContainerScreen<SpellExtractorMenu> {
    /**
     * Opaque gray for the panel interior, painted by drawVanillaPanel before its textured border
     * pieces.
     */
    private static final int PANEL_GRAY = 0xFFC6C6C6;

    /** Fill color painted inside the tome slot. */
    private static final int TOME_SLOT_INSET = 0xFF8B7355;

    /**
     * Size of the furnace texture's panel. Corners are copied from its 4 px border, and each long
     * edge is covered from an 8 px strip starting at offset 100.
     */
    private static final int PANEL_TEX_WIDTH = 176;
    private static final int PANEL_TEX_HEIGHT = 166;
    private static final int PANEL_BORDER = 4;
    private static final int EDGE_SAMPLE = 100;
    private static final int EDGE_SAMPLE_LENGTH = 8;

    // Vanilla container slot sprite inside furnace.png.
    private static final int SLOT_TEX_U = 7;
    private static final int SLOT_TEX_V = 83;
    private static final int SLOT_TEX_SIZE = 18;

    private static final int ABSORB_BUTTON_WIDTH = 70;
    private static final int ABSORB_BUTTON_X = 185;

    private static final ResourceLocation VANILLA_CONTAINER_TEXTURE =
            new ResourceLocation("minecraft", "textures/gui/container/furnace.png");

    // Vanilla 9-slot-wide inventory rect inside furnace.png: 9 slots × 18 px wide.
    private static final int INV_TEX_U = 7;
    private static final int INV_TEX_V = 83;
    private static final int INV_TEX_WIDTH = 162;
    private static final int INV_TEX_HEIGHT = 76;

    private static final ResourceLocation EMPTY_TOME_SLOT_TEXTURE =
            new ResourceLocation("goldswands", "textures/gui/empty_tome_slot.png");

    public SpellExtractorScreen(SpellExtractorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Replaces the default panel size with 260×250. drawVanillaPanel and the title centering
        // both read these fields, so changing them resizes the whole frame.
        this.f_97726_ = 260;
        this.f_97727_ = 250;
    }

    @Override
    protected void m_7856_() {
        // Runs before the button is built, and the button reads f_97735_ and f_97736_ for its
        // position. With height 20 at CENTER_Y - 10 the button is centered on CENTER_Y, and x 185
        // plus width 70 ends at 255, inside the 260-wide panel.
        super.m_7856_();
        // Absorb button; asks for confirmation before absorbing.
        this.m_142416_(Button.m_253074_(
                        Component.m_237115_("container.goldswands.spell_extractor.absorb"),
                        button -> confirmAbsorb())
                .m_252987_(this.f_97735_ + ABSORB_BUTTON_X,
                        this.f_97736_ + SpellExtractorMenu.CENTER_Y - 10,
                        ABSORB_BUTTON_WIDTH, 20)
                .m_253136_());
    }

    /**
     * Replaces this screen with a yes/no prompt instead of absorbing at once. The callback
     * receives the player's answer.
     */
    private void confirmAbsorb() {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new ConfirmScreen(confirmed -> {
            if (confirmed) {
                // Sends button id 0 for this menu's f_38840_ through f_91072_. Cancelling skips
                // this line, so nothing is sent.
                mc.f_91072_.m_105208_(this.f_97732_.f_38840_, 0);
            }
            // Reached for both answers and restores this same screen object, keeping its menu and
            // state.
            mc.m_91152_(this);
        },
        Component.m_237115_("container.goldswands.spell_extractor.absorb_warning"),
        Component.m_237119_(),
        Component.m_237115_("container.goldswands.spell_extractor.absorb_continue"),
        Component.m_237115_("container.goldswands.spell_extractor.absorb_cancel")));
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Drawn first so the inventory strip and slot frames painted after it appear on top.
        drawVanillaPanel(guiGraphics, this.f_97735_, this.f_97736_, this.f_97726_, this.f_97727_);

        // The -1 offset lines up the 162×76 strip's 1 px frame with INV_LEFT/INV_TOP, which mark
        // where the item area begins.
        int invBlitX = this.f_97735_ + SpellExtractorMenu.INV_LEFT - 1;
        int invBlitY = this.f_97736_ + SpellExtractorMenu.INV_TOP - 1;
        guiGraphics.m_280218_(VANILLA_CONTAINER_TEXTURE, invBlitX, invBlitY,
                INV_TEX_U, INV_TEX_V, INV_TEX_WIDTH, INV_TEX_HEIGHT);

        // Index 0 is treated as the tome slot, and the loop reads indices 0 to 15, so the menu
        // must hold at least 16 slots.
        Slot tomeSlot = this.f_97732_.f_38839_.get(0);
        for (int i = 0; i < 16; i++) {
            Slot slot = this.f_97732_.f_38839_.get(i);
            // The -1 places the 18 px frame around the 16 px item area. A slot at x 40 gets a
            // frame spanning 39 to 57, and the tint below fills 40 to 56.
            int x = this.f_97735_ + slot.f_40220_ - 1;
            int y = this.f_97736_ + slot.f_40221_ - 1;
            guiGraphics.m_280218_(VANILLA_CONTAINER_TEXTURE, x, y,
                    SLOT_TEX_U, SLOT_TEX_V, SLOT_TEX_SIZE, SLOT_TEX_SIZE);
            if (slot == tomeSlot) {
                // Tinted fill behind the tome sprite.
                guiGraphics.m_280509_(x + 1, y + 1, x + 17, y + 17, TOME_SLOT_INSET);
            }
        }

        // When m_6657_ reports false, the placeholder icon is drawn at the slot's own position,
        // over the tinted 16×16 fill.
        if (!tomeSlot.m_6657_()) {
            guiGraphics.m_280163_(EMPTY_TOME_SLOT_TEXTURE,
                    this.f_97735_ + tomeSlot.f_40220_, this.f_97736_ + tomeSlot.f_40221_,
                    0.0F, 0.0F, 16, 16, 16, 16);
        }
    }

    /**
     * Builds a frame of any size from the 176×166 furnace panel: gray fill first, then four 4×4
     * corners copied from the texture's corners, then the four edges. For 260×250, texRight is 172
     * and texBottom is 162. Each horizontal edge spans 252 px and each vertical edge spans 242 px,
     * all taken from an 8 px sample.
     */
    private void drawVanillaPanel(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        int border = PANEL_BORDER;
        int texRight = PANEL_TEX_WIDTH - border;
        int texBottom = PANEL_TEX_HEIGHT - border;

        // The fill stops at the 4 px border, so the corner and edge pieces drawn next fill that
        // band around it.
        guiGraphics.m_280509_(x + border, y + border,
                x + width - border, y + height - border, PANEL_GRAY);

        guiGraphics.m_280218_(VANILLA_CONTAINER_TEXTURE, x, y,
                0, 0, border, border);
        guiGraphics.m_280218_(VANILLA_CONTAINER_TEXTURE, x + width - border, y,
                texRight, 0, border, border);
        guiGraphics.m_280218_(VANILLA_CONTAINER_TEXTURE, x, y + height - border,
                0, texBottom, border, border);
        guiGraphics.m_280218_(VANILLA_CONTAINER_TEXTURE, x + width - border, y + height - border,
                texRight, texBottom, border, border);

        int innerWidth = width - border * 2;
        int innerHeight = height - border * 2;
        guiGraphics.m_280543_(VANILLA_CONTAINER_TEXTURE, x + border, y,
                innerWidth, border,
                EDGE_SAMPLE, 0, EDGE_SAMPLE_LENGTH, border);
        guiGraphics.m_280543_(VANILLA_CONTAINER_TEXTURE, x + border, y + height - border,
                innerWidth, border,
                EDGE_SAMPLE, texBottom, EDGE_SAMPLE_LENGTH, border);
        guiGraphics.m_280543_(VANILLA_CONTAINER_TEXTURE, x, y + border,
                border, innerHeight,
                0, EDGE_SAMPLE, border, EDGE_SAMPLE_LENGTH);
        guiGraphics.m_280543_(VANILLA_CONTAINER_TEXTURE, x + width - border, y + border,
                border, innerHeight,
                texRight, EDGE_SAMPLE, border, EDGE_SAMPLE_LENGTH);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Coordinates here are panel-relative, as the INV_LEFT use below also shows. The title is
        // centered in the 260 px width, so a 100 px wide title starts at x 80.
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_,
                (this.f_97726_ - this.f_96547_.m_92852_(this.f_96539_)) / 2, 6, 0x404040, false);
        // Label placed just above the player inventory's top row.
        guiGraphics.m_280614_(this.f_96547_, this.f_169604_,
                SpellExtractorMenu.INV_LEFT, SpellExtractorMenu.INV_TOP - 12, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Background first, then the superclass drawing, then m_280072_ last so its output lies
        // over everything else.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
