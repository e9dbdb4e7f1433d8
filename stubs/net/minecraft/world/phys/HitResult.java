// Stand-in for net.minecraft.world.phys.HitResult: skeleton; members are added as the project uses them.
package net.minecraft.world.phys;

public class HitResult {
    public enum Type {
    }
}
