// Stand-in for net.minecraftforge.event.entity.EntityStruckByLightningEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event.entity;

public class EntityStruckByLightningEvent {
}
