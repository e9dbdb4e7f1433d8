// Stand-in for Minecraft's PathNavigation: no terrain to path around, so a path to an entity or a block is the straight line to it (a node per block, reaching its target); the path or spot followed is handed to the mob's MoveControl each tick until it is reached or stopped.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;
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
    @Nullable private Path path;
    private boolean canFloat;

    protected PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        return follow(straightTo(BlockPos.m_274561_(x, y, z)), x, y, z, speed);
    }
    public boolean m_5624_(Entity target, double speed) {
        return follow(m_6570_(target, 1), target.m_20185_(), target.m_20186_(), target.m_20189_(), speed);
    }
    /** Follows the path straight to the bottom middle of its target block; a null path stops. */
    public boolean m_26536_(@Nullable Path path, double speed) {
        if (path == null) { this.path = null; return false; }
        BlockPos to = path.m_77406_();
        return follow(path, to.m_123341_() + 0.5, to.m_123342_(), to.m_123343_() + 0.5, speed);
    }
    private boolean follow(Path path, double x, double y, double z, double speed) {
        this.path = path; targetX = x; targetY = y; targetZ = z; this.speed = speed;
        return true;
    }
    @Nullable public Path m_7864_(BlockPos pos, int accuracy) { return straightTo(pos); }
    @Nullable public Path m_6570_(Entity target, int accuracy) { return straightTo(target.m_20183_()); }
    /** The line from the mob's block to the target, one node for each block along it. */
    private Path straightTo(BlockPos to) {
        BlockPos from = f_26494_.m_20183_();
        int dx = to.m_123341_() - from.m_123341_(), dy = to.m_123342_() - from.m_123342_(), dz = to.m_123343_() - from.m_123343_();
        int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        List<BlockPos> nodes = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            double f = steps == 0 ? 0.0 : (double) i / steps;
            nodes.add(from.m_7918_((int) Math.round(dx * f), (int) Math.round(dy * f), (int) Math.round(dz * f)));
        }
        return new Path(nodes, to, true);
    }
    @Nullable public Path m_26570_() { return path; }
    public boolean m_26571_() { return path == null; }
    public boolean m_26572_() { return path != null; }
    public void m_26573_() { path = null; }
    public void m_7008_(boolean canFloat) { this.canFloat = canFloat; }

    public void m_7638_() {
        if (path == null) return;
        if (f_26494_.m_20275_(targetX, targetY, targetZ) < 1.0) { path = null; return; }
        f_26494_.m_21566_().m_6849_(targetX, targetY, targetZ, speed);
    }
}
