// Stand-in for net.minecraft.world.entity.ai.Brain: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.ai;

public class Brain {
    public static class Provider {
    }
}
