// Stand-in for net.minecraft.world.damagesource.DamageSource: skeleton; members are added as the project uses them.
package net.minecraft.world.damagesource;

public class DamageSource {
}
