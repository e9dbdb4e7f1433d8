/*
 * Runs on the Forge bus after every overlay render but acts only on PLAYER_HEALTH, and only in the
 * local player's normal view. It rebuilds the heart layout from current health and absorption
 * capped at MAX_SHOWN to find where the last heart sits.
 */
package com.allenia.goldswands.client;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * When absorption exceeds {@link #MAX_SHOWN}, draws a "+N" counter (N = the hidden
 * absorption hearts) just after the last absorption heart of the health bar, whose
 * position is computed after the PLAYER_HEALTH overlay has been drawn.
 */
@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AbsorptionOverflowHud {

    /** absorption points shown as hearts; anything above is counted in the "+N" */
    public static final float MAX_SHOWN = 60.0f;

    /** text colour of the counter */
    private static final int ABSORPTION_YELLOW = 0xFFE15A;

    private AbsorptionOverflowHud() {}

    @SubscribeEvent
    public static void onHealthDrawn(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_HEALTH.id())) return;
        Minecraft mc = Minecraft.m_91087_();
        if (!(mc.f_91065_ instanceof ForgeGui gui)) return;
        if (!(mc.m_91288_() instanceof Player player)) return;
        if (mc.f_91066_.f_92062_ || player.m_5833_()) return;
        // only in game modes where the player can be hurt (where the health bar is drawn)
        if (mc.f_91072_ != null && !mc.f_91072_.m_105205_()) return;

        float absorption = player.m_6103_();
        if (absorption <= MAX_SHOWN) return;

        // N is half the absorption, passed through Mth.m_14167_, minus the 30 hearts that
        // MAX_SHOWN fills, e.g. 80 points give 40 - 30 = 10, drawn as "+10".
        int overflow = Mth.m_14167_(absorption / 2.0f) - 30;
        if (overflow <= 0) return;

        // layout of the health bar as the heart renderer lays it out, with the absorption capped
        int health = Mth.m_14167_(player.m_21223_());
        // The bar is sized by the larger of the attribute value and current health.
        float maxHealth = Math.max(
                (float) player.m_21051_(Attributes.f_22276_).m_22135_(),
                Math.max(health, health));
        int absorb = Mth.m_14167_(MAX_SHOWN);
        // Each row holds ten hearts, e.g. maxHealth 20 plus absorb 60 gives 80 / 2 / 10 = 4 rows,
        // so rowHeight = max(10 - 2, 3) = 8 and barHeight = 4 * 8 + 2 = 34.
        int healthRows = Mth.m_14167_((maxHealth + absorb) / 2.0f / 10.0f);
        int rowHeight = Math.max(10 - (healthRows - 2), 3);
        int barHeight = healthRows * rowHeight + (rowHeight != 10 ? 10 - rowHeight : 0);

        int width = event.getWindow().m_85445_();
        int height = event.getWindow().m_85446_();
        int left = width / 2 - 91;
        // Relies on gui.leftHeight as PLAYER_HEALTH left it, which is why this runs on the Post
        // event.
        int top = height - (gui.leftHeight - barHeight);

        // index of the last drawn heart (health hearts first, then absorption), ten per row
        int lastIndex = Mth.m_14167_(maxHealth / 2.0f) + Mth.m_14167_(absorb / 2.0f) - 1;
        int row = lastIndex / 10;
        int col = lastIndex % 10;
        int x = left + (col + 1) * 8 + 2; // past that last box
        int y = top - row * rowHeight;

        event.getGuiGraphics().m_280056_(mc.f_91062_, "+" + overflow, x, y + 1, ABSORPTION_YELLOW, true);
    }
}
