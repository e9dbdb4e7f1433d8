// Stand-in for net.minecraft.world.entity.ai.goal.RandomStrollGoal: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.ai.goal;

public class RandomStrollGoal {
}
