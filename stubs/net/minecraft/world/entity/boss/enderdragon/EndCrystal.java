// Stand-in for net.minecraft.world.entity.boss.enderdragon.EndCrystal: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.boss.enderdragon;

public class EndCrystal {
}
