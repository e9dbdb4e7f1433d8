// Stand-in for Minecraft's GossipType: the kinds of villager gossip with their caps.
package net.minecraft.world.entity.ai.gossip;

public enum GossipType {
    MAJOR_NEGATIVE(100), MINOR_NEGATIVE(200), MINOR_POSITIVE(200), MAJOR_POSITIVE(100), TRADING(25);

    final int max;

    GossipType(int max) { this.max = max; }
}
