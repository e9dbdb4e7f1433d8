// Stand-in for net.minecraftforge.registries.MissingMappingsEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.registries;

public class MissingMappingsEvent {
}
