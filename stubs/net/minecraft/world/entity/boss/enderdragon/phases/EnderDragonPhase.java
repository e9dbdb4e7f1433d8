// Stand-in for net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.boss.enderdragon.phases;

public class EnderDragonPhase {
}
