// Stand-in for Minecraft's CommonComponents: shared constant components.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component f_237098_ = Component.m_237119_();
    public static final Component f_263701_ = Component.m_237113_(" ");
}
