// Stand-in for net.minecraft.client.gui.screens.ChatScreen: skeleton; members are added as the project uses them.
package net.minecraft.client.gui.screens;

public class ChatScreen {
}
