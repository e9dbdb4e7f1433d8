/*
 * Runs a timed client-only vision: start stores a theme ordinal and tick count, and the END-phase
 * client tick counts down while advancing age. intensity turns age and remaining ticks into a 0..1
 * envelope. Every hook scales by it: particles, camera sway, FOV breathing, fog tint, and the tint
 * in BloomVisionOverlay. Everything keys off shown, which equals theme except for GAMBLER, where
 * it is rerolled every 40 ticks.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.items.AtlasBloomRollItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client‑side driver for the Bloom vision effect.
 *
 * <p>{@link #start} records the {@link AtlasBloomRollItem.Theme} ordinal and duration. The theme drives
 * particle choice, fog tint, screen‑tint intensity, and a small roll/FOV sway. Logout clears state so a
 * new world never inherits leftover effects.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BloomVisionClient {

    private BloomVisionClient() {}

    private static int theme = -1;
    private static int ticksLeft = 0;
    private static int total = 1;
    /** Theme ordinal currently being displayed (cycles for {@link AtlasBloomRollItem.Theme#GAMBLER}). */
    private static int shown = -1;
    /**
     * Package-private so BloomVisionOverlay can phase its pulse off the same tick counter that
     * drives the sway here.
     */
    static int age = 0;

    public static void start(int themeOrdinal, int ticks) {
        theme = themeOrdinal;
        shown = themeOrdinal;
        ticksLeft = ticks;
        total = Math.max(1, ticks);
        age = 0;
    }

    private static boolean active() {
        // theme must be checked too, because onLogout sets it to -1 and onClientTick uses it as an
        // index into Theme.values().
        return ticksLeft > 0 && theme >= 0;
    }

    /** 0..1 strength: short fade‑in, hold, fade‑out; 1.0 mid‑vision. Shared with the screen overlay. */
    static float intensity(float pt) {
        if (!active()) return 0f;
        // Example with pt 0: at age 20 with 200 ticks left, in = 0.5 and out ≈ 3.3, giving 0.5.
        // With 30 ticks left out = 0.5. The clamp holds the middle at 1.
        float a = age + pt;
        float left = ticksLeft - pt;
        float in = a / 40f; // ~2s fade in
        float out = left / 60f; // ~3s fade out
        return Mth.m_14036_(Math.min(in, out), 0f, 1f);
    }

    static AtlasBloomRollItem.Theme shownTheme() {
        AtlasBloomRollItem.Theme[] t = AtlasBloomRollItem.Theme.values();
        // The clamp keeps an out-of-range shown usable: -1, its value before any start, maps to
        // the first constant.
        return t[Mth.m_14045_(shown, 0, t.length - 1)];
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ticksLeft = 0;
        theme = -1;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !active()) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Returning before the decrement freezes the countdown, age and particles while these
        // checks fail, so the vision resumes where it stopped.
        if (player == null || mc.m_91104_()) return;

        ticksLeft--;
        age++;

        AtlasBloomRollItem.Theme[] themes = AtlasBloomRollItem.Theme.values();

        // Gambler reroll: pick another non-gambler theme every 2s.
        if (themes[theme] == AtlasBloomRollItem.Theme.GAMBLER && age % 40 == 0) {
            int next;
            do next = player.m_217043_().m_188503_(themes.length);
            while (themes[next] == AtlasBloomRollItem.Theme.GAMBLER);
            shown = next;
        }

        float strength = intensity(0f);
        // At most three particles per tick: strength 0.5 gives round(1.5) = 2, and strength 0.1
        // gives 0.
        int count = Math.round(3 * strength);
        for (int i = 0; i < count; i++) {
            double ang = player.m_217043_().m_188500_() * Math.PI * 2;
            // Particles land in a ring 1.2 to 4.0 blocks out horizontally and up to 2.6 above the
            // player's y. They get a small random horizontal drift and a fixed upward speed of
            // 0.01.
            double dist = 1.2 + player.m_217043_().m_188500_() * 2.8;
            double px = player.m_20185_() + Math.cos(ang) * dist;
            double pz = player.m_20189_() + Math.sin(ang) * dist;
            double py = player.m_20186_() + player.m_217043_().m_188500_() * 2.6;
            // The particle follows shownTheme, so a gambler vision switches particles with each
            // reroll. The random boolean picks one of the theme's two variants.
            ParticleOptions kind = particle(shownTheme(), player.m_217043_().m_188499_());
            mc.f_91073_.m_7106_(kind, px, py, pz,
                    (player.m_217043_().m_188500_() - 0.5) * 0.02,
                    0.01,
                    (player.m_217043_().m_188500_() - 0.5) * 0.02);
        }
    }

    private static ParticleOptions particle(AtlasBloomRollItem.Theme t, boolean alt) {
        return switch (t) {
            case SOUL -> alt ? ParticleTypes.f_123745_ : ParticleTypes.f_123746_;
            case EARTH -> alt ? ParticleTypes.f_123749_ : ParticleTypes.f_123748_;
            case FIRE -> alt ? ParticleTypes.f_123744_ : ParticleTypes.f_175834_;
            case ACID -> alt ? ParticleTypes.f_123753_ : ParticleTypes.f_123763_;
            case WATER -> alt ? ParticleTypes.f_123804_ : ParticleTypes.f_123772_;
            case PILLAGER -> alt ? ParticleTypes.f_123797_ : ParticleTypes.f_123762_;
            case BARBARIAN -> alt ? ParticleTypes.f_123798_ : ParticleTypes.f_123792_;
            case FALSE_REALMS -> alt ? ParticleTypes.f_123810_ : ParticleTypes.f_123809_;
            case VOID -> alt ? ParticleTypes.f_123760_ : ParticleTypes.f_123789_;
            case LIGHTNING -> ParticleTypes.f_175830_;
            case SCULK -> alt ? ParticleTypes.f_235898_ : ParticleTypes.f_235900_;
            case GAMBLER -> ParticleTypes.f_175828_;
            case CLERIC -> alt ? ParticleTypes.f_123750_ : ParticleTypes.f_123810_;
            default -> alt ? ParticleTypes.f_123809_ : ParticleTypes.f_123771_;
        };
    }

    /** Gentle camera sway: roll + tiny yaw/pitch float, eased in/out via {@link #intensity}. */
    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        // Partial tick smooths the motion between ticks. At full strength roll swings ±6°, yaw
        // ±1.5° and pitch ±1.2°, each at its own slow frequency.
        float s = intensity((float) event.getPartialTick());
        if (s <= 0f) return;
        float t = (float) age + (float) event.getPartialTick();
        event.setRoll(event.getRoll() + Mth.m_14031_(t * 0.045f) * 6.0f * s);
        event.setYaw(event.getYaw() + Mth.m_14031_(t * 0.031f) * 1.5f * s);
        event.setPitch(event.getPitch() + Mth.m_14089_(t * 0.027f) * 1.2f * s);
    }

    /** Tiny FOV "breathing" so the world drifts instead of pinning the camera. */
    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent event) {
        float s = intensity(0f);
        if (s <= 0f) return;
        // At full strength the FOV multiplier oscillates between 0.95 and 1.05.
        float wave = Mth.m_14031_(age * 0.06f) * 0.05f * s;
        event.setNewFovModifier(event.getNewFovModifier() * (1f + wave));
    }

    /** Blend fog toward theme color so the whole horizon shifts during vision. */
    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        // Capped at 55%, so even at full strength the original fog keeps 45% of the blend.
        float s = intensity((float) event.getPartialTick()) * 0.55f;
        if (s <= 0f) return;
        int c = shownTheme().color;
        float r = ((c >> 16) & 0xFF) / 255f;
        float g = ((c >> 8) & 0xFF) / 255f;
        float b = (c & 0xFF) / 255f;
        event.setRed(Mth.m_14179_(s, event.getRed(), r));
        event.setGreen(Mth.m_14179_(s, event.getGreen(), g));
        event.setBlue(Mth.m_14179_(s, event.getBlue(), b));
    }
}
