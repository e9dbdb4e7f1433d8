// Stand-in for Minecraft's VillagerType: the biome kinds of villagers.
package net.minecraft.world.entity.npc;

public final class VillagerType {
    public static final VillagerType f_35821_ = new VillagerType("plains");
    private final String name;

    private VillagerType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
