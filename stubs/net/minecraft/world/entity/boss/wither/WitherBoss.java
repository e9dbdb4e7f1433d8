// Stand-in for net.minecraft.world.entity.boss.wither.WitherBoss: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.boss.wither;

public class WitherBoss {
}
