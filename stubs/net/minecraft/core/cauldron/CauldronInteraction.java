// Stand-in for net.minecraft.core.cauldron.CauldronInteraction: skeleton; members are added as the project uses them.
package net.minecraft.core.cauldron;

public class CauldronInteraction {
}
