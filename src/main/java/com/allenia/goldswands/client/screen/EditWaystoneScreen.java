/*
 * Shows one text field, filled in with a waystone's current name, and a Save button. Pressing Save
 * sends a SaveWaystoneNamePacket with the block position and the field's text over
 * ModNetwork.CHANNEL, then closes the screen. Closing any other way sends nothing.
 */
package com.allenia.goldswands.client.screen;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SaveWaystoneNamePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Minimal edit GUI for a single waystone. Opens with its current name;
 * Save sends the new name for that block to the server.
 */
public class EditWaystoneScreen extends Screen {

    private final BlockPos pos;
    private final String initialName;
    /**
     * Created in m_7856_, and the only path to save is the button added in the same method, so the
     * box always exists when save reads it.
     */
    private EditBox nameBox;

    public EditWaystoneScreen(BlockPos pos, String initialName) {
        super(Component.m_237113_("Edit Waystone"));
        this.pos = pos;
        this.initialName = initialName;
    }

    @Override
    protected void m_7856_() {
        // The box is centred horizontally, with its left edge at width/2 - 100. On a 400-wide
        // screen it spans x 100 to 300 and y from height/2 - 20 to height/2, and the Save button
        // starts 10 pixels below that.
        int boxW = 200;
        this.nameBox = new EditBox(this.f_96547_, this.f_96543_ / 2 - boxW / 2, this.f_96544_ / 2 - 20, boxW, 20, Component.m_237113_("Waystone name"));
        this.nameBox.m_94199_(64);
        // Each time m_7856_ runs, the box is rebuilt and filled with initialName again, so any
        // text typed earlier is replaced.
        this.nameBox.m_94144_(this.initialName);
        this.m_142416_(this.nameBox);
        this.m_264313_(this.nameBox);

        this.m_142416_(Button.m_253074_(Component.m_237113_("Save"), b -> save()).m_252987_(this.f_96543_ / 2 - 50, this.f_96544_ / 2 + 10, 100, 20).m_253136_());
    }

    private void save() {
        // Sends the box's text exactly as it stands, even when it is empty or unchanged; this
        // screen does no check on it first.
        ModNetwork.CHANNEL.sendToServer(new SaveWaystoneNamePacket(this.pos, this.nameBox.m_94155_()));
        this.m_7379_();
    }

    @Override
    public void m_7379_() {
        // Sets the client's screen to null instead of calling super, so save ends with no screen
        // open.
        Minecraft.m_91087_().m_91152_(null);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Dimmed background behind the widgets.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 40, 0xFFFFFF);
    }
}
