// Stand-in for net.minecraftforge.event.entity.EntityJoinLevelEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event.entity;

public class EntityJoinLevelEvent {
}
