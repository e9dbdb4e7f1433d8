// Stand-in for Minecraft's BossEvent: a boss bar's id, name, progress, colour, overlay and flags.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    protected Component f_18840_;
    protected float f_146638_;
    protected BossBarColor f_18842_;
    protected BossBarOverlay f_18843_;
    protected boolean f_18844_, f_18845_, f_18846_;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id; this.f_18840_ = name; this.f_18842_ = color; this.f_18843_ = overlay; this.f_146638_ = 1.0F;
    }
    public UUID m_18860_() { return id; }
    public Component m_18861_() { return f_18840_; }
    public void m_6456_(Component name) { f_18840_ = name; }
    public float m_142717_() { return f_146638_; }
    public void m_142711_(float p) { f_146638_ = p; }
    public BossBarColor m_18862_() { return f_18842_; }
    public void m_6451_(BossBarColor c) { f_18842_ = c; }
    public BossBarOverlay m_18863_() { return f_18843_; }
    public void m_5648_(BossBarOverlay o) { f_18843_ = o; }
    public boolean m_18864_() { return f_18844_; }
    public BossEvent m_7003_(boolean b) { f_18844_ = b; return this; }
    public boolean m_18865_() { return f_18845_; }
    public BossEvent m_7005_(boolean b) { f_18845_ = b; return this; }
    public boolean m_18866_() { return f_18846_; }
    public BossEvent m_7006_(boolean b) { f_18846_ = b; return this; }

    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }
    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }
}
