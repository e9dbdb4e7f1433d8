// Stand-in for net.minecraft.world.entity.EntityType: skeleton; members are added as the project uses them.
package net.minecraft.world.entity;

public class EntityType<T> {
}
