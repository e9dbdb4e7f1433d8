// Stand-in for net.minecraft.world.food.FoodProperties: skeleton; members are added as the project uses them.
package net.minecraft.world.food;

public class FoodProperties {
}
