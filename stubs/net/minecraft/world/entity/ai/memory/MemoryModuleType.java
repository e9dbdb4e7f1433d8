// Stand-in for net.minecraft.world.entity.ai.memory.MemoryModuleType: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.ai.memory;

public class MemoryModuleType {
}
