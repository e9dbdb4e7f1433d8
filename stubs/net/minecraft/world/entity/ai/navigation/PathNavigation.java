// Stand-in for Minecraft's PathNavigation: keeps a straight-line target and hands it to the mob's MoveControl each tick; no path finding.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    private double targetX, targetY, targetZ, speed;
    private boolean moving, canFloat;

    protected PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        targetX = x; targetY = y; targetZ = z; this.speed = speed; moving = true;
        return true;
    }
    public boolean m_5624_(Entity target, double speed) { return m_26519_(target.m_20185_(), target.m_20186_(), target.m_20189_(), speed); }
    public boolean m_26536_(@Nullable Path path, double speed) { return false; }
    @Nullable public Path m_7864_(BlockPos pos, int accuracy) { return null; }
    /** No paths are computed: these are null. */
    @Nullable public Path m_26570_() { return null; }
    @Nullable public Path m_6570_(Entity target, int accuracy) { return null; }
    public boolean m_26571_() { return !moving; }
    public boolean m_26572_() { return moving; }
    public void m_26573_() { moving = false; }
    public void m_7008_(boolean canFloat) { this.canFloat = canFloat; }

    public void m_7638_() {
        if (!moving) return;
        if (f_26494_.m_20275_(targetX, targetY, targetZ) < 1.0) { moving = false; return; }
        f_26494_.m_21566_().m_6849_(targetX, targetY, targetZ, speed);
    }
}
