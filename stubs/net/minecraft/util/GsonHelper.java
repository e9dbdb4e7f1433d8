// Stand-in for net.minecraft.util.GsonHelper: skeleton; members are added as the project uses them.
package net.minecraft.util;

public class GsonHelper {
}
