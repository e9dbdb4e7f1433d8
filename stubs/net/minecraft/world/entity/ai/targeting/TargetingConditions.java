// Stand-in for net.minecraft.world.entity.ai.targeting.TargetingConditions: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.ai.targeting;

public class TargetingConditions {
}
