// Stand-in for Minecraft's FormattedText: text that can be read out as a plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
    static FormattedText m_130775_(String s) { return () -> s; }
}
