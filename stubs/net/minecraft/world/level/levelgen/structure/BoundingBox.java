// Stand-in for net.minecraft.world.level.levelgen.structure.BoundingBox: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen.structure;

public class BoundingBox {
}
