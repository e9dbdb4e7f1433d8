// Stand-in for net.minecraft.network.chat.Style: skeleton; members are added as the project uses them.
package net.minecraft.network.chat;

public class Style {
}
