// Stand-in for net.minecraft.world.entity.ai.gossip.GossipType: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.ai.gossip;

public class GossipType {
}
