// Stand-in for Minecraft's MouseHandler: the cursor position kept as plain numbers (windowless: no input polling).
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double m_91589_() {
        return xpos;
    }

    public double m_91594_() {
        return ypos;
    }
}
