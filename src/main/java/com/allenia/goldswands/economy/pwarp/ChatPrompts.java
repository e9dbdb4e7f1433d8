/*
 * Holds at most one pending prompt per player UUID. ask stores the callbacks with a deadline 60 s
 * ahead and shows the question; the player's next chat event removes the prompt and dispatches it.
 * The chat line is cancelled inside the event handler, while the expiry check and callbacks run
 * later on the server's executor. Logging out drops a prompt without running either callback.
 */
package com.allenia.goldswands.economy.pwarp;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * One-shot chat-input prompts: the player's next chat line is consumed and handed to the
 * callback instead of broadcast. Runs at HIGHEST and cancels the event so the line is not sent
 * to chat; 60 s timeout so abandoned prompts don't linger.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class ChatPrompts {

    private static final long TIMEOUT_MS = 60_000;

    private record Prompt(Consumer<String> answer, Runnable cancelled, long expires) {}

    private static final Map<UUID, Prompt> PROMPTS = new ConcurrentHashMap<>();

    private ChatPrompts() {}

    /** Ask for the player's next chat line; {@code cancelled} runs on "cancel" or timeout. */
    public static void ask(ServerPlayer player, Component question,
                           Consumer<String> answer, Runnable cancelled) {
        // A second ask before an answer replaces the first prompt, and the first prompt's
        // cancelled callback never runs.
        PROMPTS.put(player.m_20148_(), new Prompt(answer, cancelled,
                System.currentTimeMillis() + TIMEOUT_MS));
        player.m_213846_(question.m_6881_()
                .m_7220_(Component.m_237113_(" (type 'cancel' to stop)")
                        .m_130940_(ChatFormatting.GRAY)));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Removing the prompt first makes it one-shot: an expired or "cancel" reply clears it just
        // as an answer does.
        Prompt prompt = PROMPTS.remove(player.m_20148_());
        if (prompt == null) return;
        event.setCanceled(true);
        String text = event.getRawText().trim();
        player.f_8924_.execute(() -> {
            // Expiry is checked only when the player next chats, so an ignored prompt stays in the
            // map until then or until logout.
            if (System.currentTimeMillis() > prompt.expires()) {
                player.m_213846_(Component.m_237113_("That prompt expired.")
                        .m_130940_(ChatFormatting.RED));
                prompt.cancelled().run();
                return;
            }
            // The text was trimmed, so " Cancel " also cancels.
            if (text.equalsIgnoreCase("cancel")) {
                player.m_213846_(Component.m_237113_("Cancelled.")
                        .m_130940_(ChatFormatting.YELLOW));
                prompt.cancelled().run();
                return;
            }
            prompt.answer().accept(text);
        });
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        PROMPTS.remove(event.getEntity().m_20148_());
    }
}
