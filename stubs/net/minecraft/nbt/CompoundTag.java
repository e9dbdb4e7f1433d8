// Stand-in for net.minecraft.nbt.CompoundTag: skeleton; members are added as the project uses them.
package net.minecraft.nbt;

public interface CompoundTag {
}
