// Stand-in for net.minecraft.world.entity.boss.enderdragon.EnderDragon: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.boss.enderdragon;

public class EnderDragon {
}
