// Stand-in for net.minecraft.client.gui.screens.Screen: skeleton; members are added as the project uses them.
package net.minecraft.client.gui.screens;

public class Screen {
}
