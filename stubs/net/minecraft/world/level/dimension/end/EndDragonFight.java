// Stand-in for net.minecraft.world.level.dimension.end.EndDragonFight: skeleton; members are added as the project uses them.
package net.minecraft.world.level.dimension.end;

public class EndDragonFight {
}
