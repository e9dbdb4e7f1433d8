// Stand-in for net.minecraftforge.common.capabilities.Capability: skeleton; members are added as the project uses them.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
}
