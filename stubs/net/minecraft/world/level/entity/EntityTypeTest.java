// Stand-in for net.minecraft.world.level.entity.EntityTypeTest: skeleton; members are added as the project uses them.
package net.minecraft.world.level.entity;

public class EntityTypeTest {
}
