// Stand-in for net.minecraftforge.common.util.ITeleporter: skeleton; members are added as the project uses them.
package net.minecraftforge.common.util;

public interface ITeleporter {
}
