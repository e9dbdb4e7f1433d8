// Stand-in for net.minecraft.core.Direction: skeleton; members are added as the project uses them.
package net.minecraft.core;

public enum Direction {
}
