// Stand-in for net.minecraft.world.entity.monster.hoglin.Hoglin: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.monster.hoglin;

public class Hoglin {
}
