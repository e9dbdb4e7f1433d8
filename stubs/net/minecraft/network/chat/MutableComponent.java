// Stand-in for Minecraft's MutableComponent: a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    public MutableComponent(ComponentContents contents, List<Component> siblings, Style style) { this.contents = contents; this.siblings = siblings; this.style = style; }
    public static MutableComponent m_237204_(ComponentContents c) { return new MutableComponent(c, new ArrayList<>(), Style.f_131099_); }
    static MutableComponent copyOf(Component c) {
        MutableComponent m = new MutableComponent(c.m_214077_(), new ArrayList<>(), c.m_7383_());
        // Each sibling is copied in turn here, where Minecraft's copy only copies the sibling list
        // and shares the sibling components.
        for (Component s : c.m_7360_()) m.siblings.add(s.m_6881_());
        return m;
    }

    @Override public Style m_7383_() { return style; }
    @Override public ComponentContents m_214077_() { return contents; }
    @Override public List<Component> m_7360_() { return siblings; }
    @Override public MutableComponent m_6879_() { return m_237204_(contents); }

    public MutableComponent m_6270_(Style s) { this.style = s; return this; }
    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }
    public MutableComponent m_130946_(String s) { return m_7220_(Component.m_237113_(s)); }
    public MutableComponent m_130938_(UnaryOperator<Style> op) { return m_6270_(op.apply(style)); }
    public MutableComponent m_130948_(Style s) { return m_6270_(s.m_131146_(style)); }
    public MutableComponent m_130940_(ChatFormatting f) { return m_6270_(style.m_131157_(f)); }
    public MutableComponent m_130944_(ChatFormatting... fs) { return m_6270_(style.m_131152_(fs)); }
    public MutableComponent m_269350_(UnaryOperator<Style> op) { return m_130938_(op); }
    public MutableComponent withStyle(ChatFormatting f) { return m_130940_(f); }
    public MutableComponent withStyle(ChatFormatting... fs) { return m_130944_(fs); }
    public MutableComponent withStyle(UnaryOperator<Style> op) { return m_130938_(op); }
    public MutableComponent withStyle(Style s) { return m_130948_(s); }
    public MutableComponent append(Component c) { return m_7220_(c); }
    public MutableComponent append(String s) { return m_130946_(s); }
    public MutableComponent setStyle(Style s) { return m_6270_(s); }

    @Override public boolean equals(Object o) { return o instanceof MutableComponent m && m.contents.equals(contents) && m.style.equals(style) && m.siblings.equals(siblings); }
    @Override public int hashCode() { return java.util.Objects.hash(contents, style, siblings); }
    /**
     * Gives the plain text, where Minecraft's toString gives a debug form of the contents,
     * siblings and style.
     */
    @Override public String toString() { return getString(); }
}
