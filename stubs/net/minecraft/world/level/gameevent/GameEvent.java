// Stand-in for net.minecraft.world.level.gameevent.GameEvent: skeleton; members are added as the project uses them.
package net.minecraft.world.level.gameevent;

public class GameEvent {
}
