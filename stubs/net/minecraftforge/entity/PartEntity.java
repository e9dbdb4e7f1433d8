// Stand-in for net.minecraftforge.entity.PartEntity: skeleton; members are added as the project uses them.
package net.minecraftforge.entity;

public class PartEntity<T> {
}
