// Stand-in for net.minecraftforge.client.gui.overlay.ForgeGui: skeleton; members are added as the project uses them.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
