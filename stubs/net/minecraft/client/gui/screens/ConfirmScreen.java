// Stand-in for Minecraft's ConfirmScreen: a yes/no screen whose two buttons call back with true or false; drawing is a no-op.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    protected final BooleanConsumer f_95649_;
    /**
     * The message is stored but never drawn, unlike Minecraft's ConfirmScreen, which splits it
     * into lines and shows it under the title.
     */
    private final Component message;
    protected Component f_95647_;
    protected Component f_95648_;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message, Component yes, Component no) {
        super(title);
        this.f_95649_ = callback;
        this.message = message;
        this.f_95647_ = yes;
        this.f_95648_ = no;
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(f_95647_, b -> f_95649_.accept(true)).m_252987_(f_96543_ / 2 - 155, f_96544_ / 6 + 96, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(f_95648_, b -> f_95649_.accept(false)).m_252987_(f_96543_ / 2 + 5, f_96544_ / 6 + 96, 150, 20).m_253136_());
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == 256) {
            f_95649_.accept(false);
            return true;
        }
        return super.m_7933_(key, scanCode, modifiers);
    }
}
