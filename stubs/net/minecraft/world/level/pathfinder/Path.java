// Stand-in for Minecraft's Path: a list of nodes to a target (pathfinding is not rebuilt; whoever builds a path fills it).
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

public class Path {
    private final List<BlockPos> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int next;

    public Path(List<BlockPos> nodes, BlockPos target, boolean reached) { this.nodes = nodes; this.target = target; this.reached = reached; }

    public boolean m_77403_() { return reached; }
    public boolean canReach() { return reached; }
    public int m_77398_() { return nodes.size(); }
    public int getNodeCount() { return m_77398_(); }
    public BlockPos m_77406_() { return target; }
}
