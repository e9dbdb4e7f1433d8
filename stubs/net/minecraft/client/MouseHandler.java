// Stand-in for Minecraft's MouseHandler: windowless; keeps the cursor position and the held button, and routes presses, drags and scrolls to the open screen (with Forge's Pre events) or, in game, to the mouse-bound key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double m_91589_() {
        return xpos;
    }

    public double m_91594_() {
        return ypos;
    }

    /** A button change: action 1 presses, 0 releases. */
    public void m_91530_(long window, int button, int action, int modifiers) {
        boolean press = action == 1;
        activeButton = press ? button : -1;
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            if (press) {
                if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, xpos, ypos, button))) {
                    // The raw cursor position reaches the screen here, whereas the game first
                    // scales it to GUI coordinates; Forge's Post event after the screen handles
                    // the click is also not posted.
                    screen.m_6375_(xpos, ypos, button);
                }
            } else if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, xpos, ypos, button))) {
                screen.m_6348_(xpos, ypos, button);
            }
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.m_84895_(button);
        KeyMapping.m_90837_(key, press);
        if (press) KeyMapping.m_90835_(key);
    }

    public void m_91561_(long window, double x, double y) {
        double dx = x - xpos;
        double dy = y - ypos;
        this.xpos = x;
        this.ypos = y;
        Screen screen = minecraft.f_91080_;
        if (screen != null && activeButton != -1
                && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, x, y, activeButton, dx, dy))) {
            screen.m_7979_(x, y, activeButton, dx, dy);
        }
    }

    public void m_91526_(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.f_91080_;
        if (screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, xpos, ypos, yOffset))) {
            screen.m_6050_(xpos, ypos, yOffset);
        }
    }
}
