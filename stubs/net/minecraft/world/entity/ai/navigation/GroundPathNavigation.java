// Stand-in for net.minecraft.world.entity.ai.navigation.GroundPathNavigation: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.ai.navigation;

public class GroundPathNavigation {
}
