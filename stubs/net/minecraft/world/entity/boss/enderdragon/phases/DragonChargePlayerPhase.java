// Stand-in for net.minecraft.world.entity.boss.enderdragon.phases.DragonChargePlayerPhase: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.boss.enderdragon.phases;

public class DragonChargePlayerPhase {
}
