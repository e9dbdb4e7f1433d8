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
    public boolean m_77392_() { return next >= nodes.size(); }
    public BlockPos m_77406_() { return target; }
    public int m_77399_() { return next; }
    public void m_77374_() { next++; }
    public BlockPos m_77396_(int i) { return nodes.get(i); }
}
