// Stand-in for net.minecraftforge.common.extensions.IForgeMenuType: skeleton; members are added as the project uses them.
package net.minecraftforge.common.extensions;

public class IForgeMenuType {
}
