/*
 * Draws two right-side HUD bars: the mana pool bar and, above it, the Mana Burst mastery bar. Both
 * are Forge overlays, chained above the mount-health overlay, and both stop early when shouldHide
 * is true. Each bar reads gui.rightHeight to find its row and then raises it, so the mastery bar,
 * registered above the mana bar, lands one row higher. The mana bar chooses a three-tone fill from
 * the worn amulet, otherwise the compressed or default colours, and marks every TICK_SPACING
 * pixels.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.mana.ManaClientData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Listens on the mod bus, where RegisterGuiOverlaysEvent is posted.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ManaHudOverlay {

    /** Vertical tick marks every 8px. */
    private static final int TICK_SPACING = 8;

    // Right-side status-bar layout.
    private static final int HUD_ROW_HEIGHT     = 10;  // vanilla hgt of every right-side bar
    private static final int BAR_HEIGHT         = 5;   // our bar, outline included
    private static final int HUD_ICON_HEIGHT    = 9;   // vanilla 9×9 icons
    /**
     * The bar's top sits 4 px below the row start; at base height barY = screenHeight − 49 + 4.
     */
    private static final int BAR_ROW_OFFSET     = 4;
    private static final int HUD_ROWS_CLAIMED   = 2;
    /**
     * Ten pixels are added to 39 for each claimed row beyond the first. Neither bar is ever placed
     * lower than this height.
     */
    private static final int BASE_RIGHT_HEIGHT  = 39 + (HUD_ROWS_CLAIMED - 1) * HUD_ROW_HEIGHT; // 49

    /**
     * The default fill: a highlight on the top row, the body on rows 1 to 3, and a shadow on the
     * bottom row.
     */
    private static final int FILL_TOP    = 0xFF5BADFF;
    private static final int FILL_BODY   = 0xFF2272C3;
    private static final int FILL_BOTTOM = 0xFF0F4070;

    /**
     * A darker set, used when ManaClientData.compressed is set and no amulet is worn.
     */
    private static final int FILL_TOP_COMPRESSED    = 0xFF386B9E;
    private static final int FILL_BODY_COMPRESSED   = 0xFF154779;
    private static final int FILL_BOTTOM_COMPRESSED = 0xFF092845;

    // ── Amulet element fill colors (top / body / bottom of the bar). ──────
    // Each tuple is (top highlight, body, bottom shadow), following the
    // gradient pattern of FILL_TOP / FILL_BODY / FILL_BOTTOM.
    //
    // FILL_TOP_FIRE    = orange glow, top rim
    // FILL_BODY_FIRE   = deep red-orange body
    // FILL_BOTTOM_FIRE = dark red bottom
    private static final int FILL_TOP_FIRE          = 0xFFFFB13D;
    private static final int FILL_BODY_FIRE         = 0xFFE8590C;
    private static final int FILL_BOTTOM_FIRE       = 0xFF8A1C05;

    // Water = teal/azure.
    private static final int FILL_TOP_WATER         = 0xFF8CF0FF;
    private static final int FILL_BODY_WATER        = 0xFF1FB5D6;
    private static final int FILL_BOTTOM_WATER      = 0xFF0B6A8A;

    // Earth = green/brown.
    private static final int FILL_TOP_EARTH         = 0xFFA9D67E;
    private static final int FILL_BODY_EARTH        = 0xFF5C9E38;
    private static final int FILL_BOTTOM_EARTH      = 0xFF4A3820;

    // Lightning = yellow.
    private static final int FILL_TOP_LIGHTNING     = 0xFFFFF59A;
    private static final int FILL_BODY_LIGHTNING    = 0xFFF2CC12;
    private static final int FILL_BOTTOM_LIGHTNING = 0xFFB06A1E;

    // Soul = cyan/teal.
    private static final int FILL_TOP_SOUL          = 0xFFB8FFFC;
    private static final int FILL_BODY_SOUL         = 0xFF33D9DD;
    private static final int FILL_BOTTOM_SOUL       = 0xFF0C5A66;

    // Mana Burst mastery bar.
    private static final int MASTERY_TOP    = 0xFF6FE3E0;
    private static final int MASTERY_BODY   = 0xFF28C4C0;
    private static final int MASTERY_BOTTOM = 0xFF146462;

    /** Registers the mana bar and, above it, the Mana Burst mastery bar. */
    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // Runs every frame the overlay renders. When hidden, it draws nothing and leaves
        // rightHeight unchanged, so later elements don't move up a row.
        event.registerAbove(VanillaGuiOverlay.MOUNT_HEALTH.id(), "mana_bar", (gui, guiGraphics, partialTick, screenWidth, screenHeight) -> {
            if (shouldHide()) return;
            drawManaBar(gui, guiGraphics, screenWidth, screenHeight);
        });
        // Mana Burst mastery bar, layered above the mana bar; skipped while progress is negative.
        event.registerAbove(new ResourceLocation("goldswands", "mana_bar"), "mana_burst_mastery_bar", (gui, guiGraphics, partialTick, screenWidth, screenHeight) -> {
            if (shouldHide()) return;
            float prog = ManaBurstClientEvents.masteryProgress();
            if (prog < 0) return;
            drawMasteryBar(gui, guiGraphics, screenWidth, screenHeight, prog, ManaBurstClientEvents.masteryLabel());
        });
    }

    /** The Mana Burst mastery bar; updates gui.rightHeight so elements stack instead of overlapping. */
    static void drawMasteryBar(ForgeGui gui, GuiGraphics g, int screenWidth, int screenHeight, float progress, String label) {
        // The same 81 px frame as the mana bar, but without tick marks.
        final int BAR_WIDTH_LOCAL = 81;
        int barX = (screenWidth / 2) + 10;
        // Takes the larger of the running height and the base, then claims BAR_HEIGHT + 15 = 20 px
        // for whatever draws next.
        int rightHeight = Math.max(gui.rightHeight, BASE_RIGHT_HEIGHT);
        int barY = screenHeight - rightHeight + BAR_ROW_OFFSET;
        gui.rightHeight = rightHeight + BAR_HEIGHT + 15;

        Minecraft mc = Minecraft.m_91087_();
        int x = barX, y = barY, width = BAR_WIDTH_LOCAL;
        // The percentage is floored to one decimal place. For example, progress 0.12345 gives
        // floor(123.45) / 10 = 12.3%.
        String text = String.format("%s %.1f%%", label, Math.floor(progress * 1000f) / 10.0);
        g.m_280137_(mc.f_91062_, text, x + width / 2, y - 10, MASTERY_TOP);

        RenderType rt = RenderType.m_286086_();
        // The dark frame has clipped corners: rows 0 and 4 are inset one pixel at each end, and
        // rows 1 to 3 span the full width.
        g.m_285944_(rt, x + 1, y,     x + width - 1, y + 1, 0xFF191919);
        g.m_285944_(rt, x,     y + 1, x + width,     y + 4, 0xFF191919);
        g.m_285944_(rt, x + 1, y + 4, x + width - 1, y + 5, 0xFF191919);

        // The fill width is progress × 81, rounded; 0.5 gives round(40.5) = 41. Progress above 1
        // is capped at the full width by the min below.
        int luminanceWidth = Math.round(width * progress);
        if (luminanceWidth > 0) {
            // At full width the top and bottom rows stop one pixel short, matching the frame's
            // clipped corners.
            boolean bW = (luminanceWidth >= width);
            int rx = x + Math.min(luminanceWidth, width);
            g.m_285944_(rt, x + 1, y,     bW ? rx - 1 : rx, y + 1, MASTERY_TOP);
            g.m_285944_(rt, x,     y + 1,               rx,    y + 4, MASTERY_BODY);
            g.m_285944_(rt, x + 1, y + 4, bW ? rx - 1 : rx, y + 5, MASTERY_BOTTOM);
        }

    }

    /**
     * True when the f_92062_ option is set, when any screen other than chat is open, or when there
     * is no player or the player passes m_5833_ or m_7500_. An open chat keeps the bars visible.
     */
    static boolean shouldHide() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_) return true;
        if (mc.f_91080_ != null && !(mc.f_91080_ instanceof ChatScreen)) return true;
        Player player = mc.f_91074_;
        return player == null || player.m_5833_() || player.m_7500_();
    }

    /**
     * The mana pool bar. Fill colour follows the worn element amulet, otherwise
     * the compressed or default palette.
     */
    static void drawManaBar(ForgeGui gui, GuiGraphics guiGraphics, int screenWidth, int screenHeight) {
        final int BAR_WIDTH = 81;
        int barX = (screenWidth / 2) + 10;
        int rightHeight = Math.max(gui.rightHeight, BASE_RIGHT_HEIGHT);
        int barY = screenHeight - rightHeight + BAR_ROW_OFFSET;
        gui.rightHeight = rightHeight + BAR_HEIGHT + 15;

        // Clamping to at least 1 keeps the fill division from dividing by zero; with max 0 and
        // mana 0 the fill width is 0.
        int displayMax = Math.max(1, ManaClientData.maxMana);
        boolean compressed = ManaClientData.compressed;

        // All five amulets are checked. If several are worn, the first in fire, water, earth,
        // lightning, soul order sets the colours, and compressed applies only when none is worn.
        boolean isFire      = AmuletClientView.wears(ModItems.FIRE_MANA_AMULET.get());
        boolean isWater     = AmuletClientView.wears(ModItems.WATER_MANA_AMULET.get());
        boolean isEarth     = AmuletClientView.wears(ModItems.EARTH_MANA_AMULET.get());
        boolean isLightning = AmuletClientView.wears(ModItems.LIGHTNING_MANA_AMULET.get());
        boolean isSoul      = AmuletClientView.wears(ModItems.SOUL_MANA_AMULET.get());
        int FILL_TOP_LOCAL =
                isFire      ? FILL_TOP_FIRE      :
                isWater     ? FILL_TOP_WATER     :
                isEarth     ? FILL_TOP_EARTH     :
                isLightning ? FILL_TOP_LIGHTNING :
                isSoul      ? FILL_TOP_SOUL      :
                compressed  ? FILL_TOP_COMPRESSED : FILL_TOP;
        int FILL_BODY_LOCAL =
                isFire      ? FILL_BODY_FIRE      :
                isWater     ? FILL_BODY_WATER     :
                isEarth     ? FILL_BODY_EARTH     :
                isLightning ? FILL_BODY_LIGHTNING :
                isSoul      ? FILL_BODY_SOUL      :
                compressed  ? FILL_BODY_COMPRESSED : FILL_BODY;
        int FILL_BOTTOM_LOCAL =
                isFire      ? FILL_BOTTOM_FIRE     :
                isWater     ? FILL_BOTTOM_WATER    :
                isEarth     ? FILL_BOTTOM_EARTH    :
                isLightning ? FILL_BOTTOM_LIGHTNING :
                isSoul      ? FILL_BOTTOM_SOUL      :
                compressed  ? FILL_BOTTOM_COMPRESSED : FILL_BOTTOM;

        Minecraft mc = Minecraft.m_91087_();
        int x = barX, y = barY, width = BAR_WIDTH;
        // The text shows the raw maxMana, not displayMax, so a zero max reads "0/0".
        String text = ManaClientData.mana + "/" + ManaClientData.maxMana;
        guiGraphics.m_280137_(mc.f_91062_, text, x + width / 2, y - 10, FILL_TOP_LOCAL);

        RenderType rt = RenderType.m_286086_();
        guiGraphics.m_285944_(rt, x + 1, y,     x + width - 1, y + 1, 0xFF191919);
        guiGraphics.m_285944_(rt, x,     y + 1, x + width,     y + 4, 0xFF191919);
        guiGraphics.m_285944_(rt, x + 1, y + 4, x + width - 1, y + 5, 0xFF191919);

        // Dark tick marks go at x = 8, 16, …, 72; the loop stops before width − 1 = 80, which
        // keeps marks off the frame's edge.
        for (int xx = TICK_SPACING; xx < width - 1; xx += TICK_SPACING) {
            guiGraphics.m_285944_(rt, x + xx, y + 1, x + xx + 1, y + 4, 0xFF252525);
        }

        // The float division keeps the fraction: 81 × 37 / 100 = 29.97, which rounds to 30 px.
        int luminanceWidth = Math.round((float) width * ManaClientData.mana / displayMax);
        if (luminanceWidth > 0) {
            boolean bW = (luminanceWidth >= width);
            int rx = x + Math.min(luminanceWidth, width);
            guiGraphics.m_285944_(rt, x + 1, y,     bW ? rx - 1 : rx, y + 1, FILL_TOP_LOCAL);
            guiGraphics.m_285944_(rt, x,     y + 1,               rx,    y + 4, FILL_BODY_LOCAL);
            guiGraphics.m_285944_(rt, x + 1, y + 4, bW ? rx - 1 : rx, y + 5, FILL_BOTTOM_LOCAL);

            // Tick marks inside the fill are redrawn black, and only up to its edge: a 30 px fill
            // redraws the marks at 8, 16 and 24.
            for (int xx = TICK_SPACING; xx < luminanceWidth && xx < width - 1; xx += TICK_SPACING) {
                guiGraphics.m_285944_(rt, x + xx, y + 1, x + xx + 1, y + 4, 0xFF000000);
            }
        }
    }
}
