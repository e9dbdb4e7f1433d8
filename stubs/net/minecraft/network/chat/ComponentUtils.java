// Stand-in for Minecraft's ComponentUtils: bracket wrapping.
package net.minecraft.network.chat;

public class ComponentUtils {
    public static MutableComponent m_130748_(Component c) { return Component.m_264642_("chat.square_brackets", "[%s]", c); }
    public static MutableComponent wrapInSquareBrackets(Component c) { return m_130748_(c); }
}
