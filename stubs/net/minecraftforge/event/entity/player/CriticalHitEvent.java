// Stand-in for net.minecraftforge.event.entity.player.CriticalHitEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event.entity.player;

public class CriticalHitEvent {
}
