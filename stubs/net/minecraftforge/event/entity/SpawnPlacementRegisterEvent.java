// Stand-in for net.minecraftforge.event.entity.SpawnPlacementRegisterEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event.entity;

public class SpawnPlacementRegisterEvent {
}
