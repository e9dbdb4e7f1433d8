package com.allenia.goldswands.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Adds a "What's New" button to the title screen (bottom-center, below the
 * menu buttons) that opens ChangelogScreen, and auto-opens that screen once
 * per session the first time the player sees the title screen after an update.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ChangelogScreenEvents {

    private static boolean autoShownThisSession = false;

    @SubscribeEvent
    public static void onTitleScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof TitleScreen titleScreen)) {
            return;
        }

        int buttonWidth = 100;
        int x = (event.getScreen().f_96543_ - buttonWidth) / 2;
        int y = event.getScreen().f_96544_ - 24;

        event.addListener(Button.m_253074_(Component.m_237113_("What's New"),
                b -> Minecraft.m_91087_().m_91152_(new ChangelogScreen(titleScreen)))
                .m_252987_(x, y, buttonWidth, 20).m_253136_());

        if (!autoShownThisSession && ChangelogSeenTracker.shouldShow()) {
            autoShownThisSession = true;
            ChangelogSeenTracker.markSeen();
            Minecraft.m_91087_().m_91152_(new ChangelogScreen(titleScreen));
        }
    }
}
