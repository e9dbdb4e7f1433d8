// Stand-in for net.minecraft.client.gui.Font: skeleton; members are added as the project uses them.
package net.minecraft.client.gui;

public class Font {
}
