// Stand-in for net.minecraft.world.food.Foods: skeleton; members are added as the project uses them.
package net.minecraft.world.food;

public class Foods {
}
