// Stand-in for net.minecraft.world.entity.ai.control.FlyingMoveControl: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.ai.control;

public class FlyingMoveControl {
}
