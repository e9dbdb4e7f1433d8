// Stand-in for net.minecraftforge.event.entity.player.AttackEntityEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event.entity.player;

public class AttackEntityEvent {
}
