// Stand-in for net.minecraft.world.damagesource.CombatRules: skeleton; members are added as the project uses them.
package net.minecraft.world.damagesource;

public class CombatRules {
}
