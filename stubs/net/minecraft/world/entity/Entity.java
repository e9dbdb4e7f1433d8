// Stand-in for net.minecraft.world.entity.Entity: skeleton; members are added as the project uses them.
package net.minecraft.world.entity;

public class Entity {
    public enum RemovalReason {
    }
}
