// Stand-in for net.minecraft.world.entity.npc.Villager: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.npc;

public class Villager {
}
