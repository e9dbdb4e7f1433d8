// Stand-in for net.minecraft.world.entity.ai.memory.MemoryStatus: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.ai.memory;

public class MemoryStatus {
}
