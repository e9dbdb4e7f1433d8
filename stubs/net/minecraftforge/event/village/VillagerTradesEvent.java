// Stand-in for net.minecraftforge.event.village.VillagerTradesEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event.village;

public class VillagerTradesEvent {
}
