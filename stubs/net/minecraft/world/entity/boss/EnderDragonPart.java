// Stand-in for net.minecraft.world.entity.boss.EnderDragonPart: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.boss;

public class EnderDragonPart {
}
