// Stand-in for net.minecraft.world.entity.animal.horse.AbstractHorse: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.animal.horse;

public class AbstractHorse {
}
