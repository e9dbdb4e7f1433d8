// Stand-in for Minecraft's Foods: the vanilla foods the project names.
package net.minecraft.world.food;

public class Foods {
    public static final FoodProperties f_38835_ = new FoodProperties.Builder().m_38760_(2).m_38758_(0.3F).m_38757_().m_38767_();
    public static final FoodProperties f_38823_ = new FoodProperties.Builder().m_38760_(6).m_38758_(0.8F).m_38757_().m_38767_();
}
