// Stand-in for Minecraft's FlyingMoveControl: the plain straight-line MoveControl for flyers; a move turns the mob's gravity off, and with no move one that does not hover in place gets it back.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class FlyingMoveControl extends MoveControl {
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) { super(mob); this.hoversInPlace = hoversInPlace; }

    @Override public void m_8126_() {
        if (f_24981_ == Operation.MOVE_TO) f_24974_.m_20242_(true);
        else if (!hoversInPlace) f_24974_.m_20242_(false);
        super.m_8126_();
    }
}
