// Stand-in for net.minecraft.world.effect.MobEffects: skeleton; members are added as the project uses them.
package net.minecraft.world.effect;

public class MobEffects {
}
