// Stand-in for net.minecraft.client.gui.components.Button: skeleton; members are added as the project uses them.
package net.minecraft.client.gui.components;

public class Button {
}
