// Stand-in for net.minecraft.client.gui.screens.TitleScreen: skeleton; members are added as the project uses them.
package net.minecraft.client.gui.screens;

public class TitleScreen {
}
