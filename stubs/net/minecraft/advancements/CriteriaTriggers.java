// Stand-in for net.minecraft.advancements.CriteriaTriggers: skeleton; members are added as the project uses them.
package net.minecraft.advancements;

public class CriteriaTriggers {
}
