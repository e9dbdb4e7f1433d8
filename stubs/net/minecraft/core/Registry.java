// Stand-in for net.minecraft.core.Registry: skeleton; members are added as the project uses them.
package net.minecraft.core;

public class Registry<T> {
}
