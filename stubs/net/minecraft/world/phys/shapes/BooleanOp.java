// Stand-in for net.minecraft.world.phys.shapes.BooleanOp: skeleton; members are added as the project uses them.
package net.minecraft.world.phys.shapes;

public class BooleanOp {
}
