// Stand-in for net.minecraft.nbt.NbtOps: skeleton; members are added as the project uses them.
package net.minecraft.nbt;

public class NbtOps {
}
