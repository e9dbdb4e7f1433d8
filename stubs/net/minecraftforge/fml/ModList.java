// Stand-in for net.minecraftforge.fml.ModList: skeleton; members are added as the project uses them.
package net.minecraftforge.fml;

public class ModList {
}
