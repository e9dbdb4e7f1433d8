// Stand-in for net.minecraft.util.Unit: skeleton; members are added as the project uses them.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
