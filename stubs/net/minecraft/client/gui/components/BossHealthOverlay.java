// Stand-in for Minecraft's BossHealthOverlay: keeps the boss bars by id; render walks them through drawBar, whose drawing is a no-op.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.BossEvent;

public class BossHealthOverlay {
    private final Minecraft minecraft;
    final Map<UUID, BossEvent> events = new LinkedHashMap<>();

    public BossHealthOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void m_280652_(GuiGraphics graphics) {
        int y = 12;
        int x = graphics.m_280182_() / 2 - 91;
        for (BossEvent event : events.values()) {
            drawBar(graphics, x, y, event);
            // Bars keep stacking here with no name drawn, unlike the game, which draws each boss
            // name and stops once the next row reaches a third of the screen height.
            y += 19;
        }
    }

    private void drawBar(GuiGraphics graphics, int x, int y, BossEvent event) {
        drawBar(graphics, x, y, event, 182, 0);
    }

    private void drawBar(GuiGraphics graphics, int x, int y, BossEvent event, int width, int vOffset) {
        graphics.m_280218_(null, x, y, 0, vOffset, width, 5);
    }
}
