// Stand-in for net.minecraft.world.BossEvent: skeleton; members are added as the project uses them.
package net.minecraft.world;

public class BossEvent {
}
