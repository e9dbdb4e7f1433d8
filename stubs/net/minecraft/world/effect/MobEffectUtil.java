// Stand-in for net.minecraft.world.effect.MobEffectUtil: skeleton; members are added as the project uses them.
package net.minecraft.world.effect;

public class MobEffectUtil {
}
