// Stand-in for net.minecraft.util.Mth: skeleton; members are added as the project uses them.
package net.minecraft.util;

public class Mth {
}
