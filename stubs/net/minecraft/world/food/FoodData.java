// Stand-in for net.minecraft.world.food.FoodData: skeleton; members are added as the project uses them.
package net.minecraft.world.food;

public class FoodData {
}
