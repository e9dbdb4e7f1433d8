// Stand-in for net.minecraftforge.event.entity.living.LivingEntityUseItemEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event.entity.living;

public class LivingEntityUseItemEvent {
}
