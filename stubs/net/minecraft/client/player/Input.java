// Stand-in for Minecraft's Input: the movement input of the local player, kept as plain flags and impulses; each client tick the movement keys (forward, back, left, right) and jump set it, as the game's keyboard input does (the shift flag is the start's sneak word's).
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class Input {
    public float f_108566_;
    public float f_108567_;
    public boolean f_108568_;
    public boolean f_108569_;
    public boolean f_108570_;
    public boolean f_108571_;
    public boolean f_108572_;
    public boolean f_108573_;

    /** Reads the keys held: the direction flags, the forward and left impulses (1, -1, or 0 when both or neither of a pair are held) and jump. */
    public void tick(Options options) {
        f_108568_ = options.keyForward.m_90857_();
        f_108569_ = options.keyBack.m_90857_();
        f_108570_ = options.keyLeft.m_90857_();
        f_108571_ = options.keyRight.m_90857_();
        f_108567_ = f_108568_ == f_108569_ ? 0.0F : f_108568_ ? 1.0F : -1.0F;
        f_108566_ = f_108570_ == f_108571_ ? 0.0F : f_108570_ ? 1.0F : -1.0F;
        f_108572_ = options.f_92089_.m_90857_();
    }
}
