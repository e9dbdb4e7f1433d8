// Stand-in for net.minecraft.util.StringRepresentable: skeleton; members are added as the project uses them.
package net.minecraft.util;

public interface StringRepresentable {
}
