/*
 * Edits the two auto-summon settings stored on a summoning scroll held in a given hand. The
 * constructor reads the trigger and the low-health percent from the stack. Initialisation builds a
 * trigger button that cycles modes, a percentage slider that is shown only for the low-health
 * mode, and a close button. Every change is sent to the server at once as a
 * `SetSummonConfigPacket`, so closing the screen needs no separate save step.
 */
package com.allenia.goldswands.client.screen;

import com.allenia.goldswands.items.SummonTrigger;
import com.allenia.goldswands.items.SummoningContract;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SetSummonConfigPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Configures when the scroll auto-summons: a trigger mode and, for low-health, a percentage
 * threshold. Summoning itself stays on left-click.
 */
public class SummoningScrollScreen extends Screen {

    private static final int PANEL_WIDTH = 230;
    private static final int PANEL_HEIGHT = 140;

    private final InteractionHand hand;
    private final ItemStack scroll;
    /**
     * Local copies of the scroll's settings; they are edited here and sent whole with each packet,
     * so the server always receives both values together.
     */
    private SummonTrigger trigger;
    private int lowHealthPercent;
    private Button triggerButton;
    private HealthThresholdSlider thresholdSlider;

    public SummoningScrollScreen(InteractionHand hand, ItemStack scroll) {
        super(Component.m_237113_("Contract"));
        this.hand = hand;
        this.scroll = scroll;
        this.trigger = SummonTrigger.byId(SummoningContract.getSecondaryTrigger(scroll));
        this.lowHealthPercent = SummoningContract.getLowHealthPercent(scroll);
    }

    @Override
    protected void m_7856_() {
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;

        this.triggerButton = this.m_142416_(Button.m_253074_(triggerLabel(),
                        button -> cycleTrigger())
                .m_252987_(left + 10, top + 56, 210, 20)
                .m_253136_());

        // The slider has to exist before the next call, because `updateThresholdVisibility` writes
        // to it directly.
        this.thresholdSlider = this.m_142416_(new HealthThresholdSlider(left + 10, top + 80, 210, 20));
        updateThresholdVisibility();

        this.m_142416_(Button.m_253074_(Component.m_237113_("Done"), button -> m_7379_())
                .m_252987_(left + PANEL_WIDTH / 2 - 40, top + PANEL_HEIGHT - 26, 80, 20)
                .m_253136_());
    }

    /**
     * Advances the mode, then relabels, shows or hides the slider, and sends the new state right
     * away.
     */
    private void cycleTrigger() {
        this.trigger = this.trigger.next();
        this.triggerButton.m_93666_(triggerLabel());
        updateThresholdVisibility();
        sendConfig();
    }

    private void updateThresholdVisibility() {
        this.thresholdSlider.f_93624_ = this.trigger == SummonTrigger.ON_LOW_HEALTH;
    }

    private Component triggerLabel() {
        return Component.m_237113_("Auto-summon: " + this.trigger.label());
    }

    /**
     * Identifies the scroll by hand rather than by stack, so the server is left to resolve which
     * item to update.
     */
    private void sendConfig() {
        ModNetwork.CHANNEL.sendToServer(new SetSummonConfigPacket(this.hand, this.trigger.id(), this.lowHealthPercent));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;

        // The panel is filled first and then outlined, and the widgets are drawn last by the super
        // call, so they sit on top of it.
        graphics.m_280509_(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xD0101010);
        graphics.m_280637_(left, top, PANEL_WIDTH, PANEL_HEIGHT, 0xFF5A5A5A);

        graphics.m_280653_(this.f_96547_, Component.m_237113_("Contract").m_130940_(ChatFormatting.GOLD),
                this.f_96543_ / 2, top + 8, 0xFFFFFF);
        graphics.m_280653_(this.f_96547_, SummoningContract.getContractedName(this.scroll),
                this.f_96543_ / 2, top + 24, 0x55FFFF);

        graphics.m_280614_(this.f_96547_,
                Component.m_237113_("Left-click the scroll to summon or recall.").m_130940_(ChatFormatting.DARK_GRAY),
                left + 10, top + 42, 0xAAAAAA, false);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private class HealthThresholdSlider extends AbstractSliderButton {

        private static final int STEP = 5;

        HealthThresholdSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.m_237119_(), 0.0);
            // Reads the outer screen's percent, which the constructor has already set, and then
            // refreshes the label so it shows the starting value.
            this.f_93577_ = toSliderValue(SummoningScrollScreen.this.lowHealthPercent);
            this.m_5695_();
        }

        /**
         * Maps 5..95 percent onto 0..1, for example 50 gives 45/90 = 0.5; a stored percent outside
         * that range gives a value outside 0..1.
         */
        private static double toSliderValue(int percent) {
            int span = 90;
            return (double) (percent - 5) / span;
        }

        private int toPercent() {
            int span = 90;
            // The inverse mapping: 0.5 gives 5 + 45 = 50; a raw value of 52 snaps to round(10.4)·5
            // = 50, and the result then passes through the contract's clamp.
            int raw = 5 + (int) Math.round(this.f_93577_ * span);
            // Snap to the step so the readout is a clean 5/10/15/... percentage.
            int snapped = Math.round(raw / (float) STEP) * STEP;
            return SummoningContract.clampLowHealthPercent(snapped);
        }

        @Override
        protected void m_5695_() {
            this.m_93666_(Component.m_237113_("Summon below " + toPercent() + "% health"));
        }

        @Override
        protected void m_5697_() {
            // The packet is sent only when the snapped percent actually changes, so dragging
            // within one 5-percent step sends nothing.
            int percent = toPercent();
            if (percent != SummoningScrollScreen.this.lowHealthPercent) {
                SummoningScrollScreen.this.lowHealthPercent = percent;
                SummoningScrollScreen.this.sendConfig();
            }
        }
    }
}
