// Stand-in for net.minecraft.world.effect.MobEffectCategory: skeleton; members are added as the project uses them.
package net.minecraft.world.effect;

public enum MobEffectCategory {
}
