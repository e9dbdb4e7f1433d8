// Stand-in for Minecraft's MoveControl: keeps the wanted position and speed; tick faces the mob toward it and gives it the walking input of its straight step there (at its speed; a mob with gravity only across, a flyer in three directions), none once there or with no move, which its travel adds to its motion, on the side that moves the mob (m_6109_: not the server while a player rides it; no pathing or collision).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob f_24974_;
    protected double f_24975_, f_24976_, f_24977_, f_24978_;
    protected Operation f_24981_ = Operation.WAIT;

    public MoveControl(Mob mob) { this.f_24974_ = mob; }

    public void m_6849_(double x, double y, double z, double speed) {
        f_24975_ = x; f_24976_ = y; f_24977_ = z; f_24978_ = speed;
        if (f_24981_ != Operation.JUMPING) f_24981_ = Operation.MOVE_TO;
    }

    public void m_8126_() {
        if (!f_24974_.m_6109_()) return;
        if (f_24981_ != Operation.MOVE_TO) { f_24974_.m_21564_(0.0F); f_24974_.m_21567_(0.0F); return; }
        f_24981_ = Operation.WAIT;
        boolean flies = f_24974_.m_20068_();
        double dx = f_24975_ - f_24974_.m_20185_(), dy = flies ? f_24976_ - f_24974_.m_20186_() : 0.0, dz = f_24977_ - f_24974_.m_20189_();
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (d < 2.5E-7) { f_24974_.m_21564_(0.0F); f_24974_.m_21567_(0.0F); return; }
        double speed = f_24978_ * f_24974_.m_21133_(Attributes.f_22279_);
        double step = Math.min(d, speed);
        f_24974_.m_146922_((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
        f_24974_.m_21564_((float) (Math.sqrt(dx * dx + dz * dz) / d * step));
        f_24974_.m_21567_((float) (dy / d * step));
    }

    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }
}
