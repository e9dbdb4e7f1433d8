// Stand-in for net.minecraftforge.event.entity.living.LivingGetProjectileEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event.entity.living;

public class LivingGetProjectileEvent {
}
