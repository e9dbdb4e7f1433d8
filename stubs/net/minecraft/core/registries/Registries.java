// Stand-in for net.minecraft.core.registries.Registries: skeleton; members are added as the project uses them.
package net.minecraft.core.registries;

public class Registries {
}
