// Stand-in for Minecraft's ComponentContents: what a component itself says (literal text, translation, or nothing).
package net.minecraft.network.chat;

public interface ComponentContents {
    ComponentContents f_237124_ = new ComponentContents() { public String text() { return ""; } @Override public String toString() { return "empty"; } };
    /** The contents resolved to plain text (translations through Language). */
    String text();
}
