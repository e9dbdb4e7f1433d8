// Stand-in for net.minecraftforge.event.LootTableLoadEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event;

public class LootTableLoadEvent {
}
