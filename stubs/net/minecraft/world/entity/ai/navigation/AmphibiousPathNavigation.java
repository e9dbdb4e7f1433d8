// Stand-in for net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.ai.navigation;

public class AmphibiousPathNavigation {
}
