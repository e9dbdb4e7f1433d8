// Stand-in for net.minecraft.network.chat.CommonComponents: skeleton; members are added as the project uses them.
package net.minecraft.network.chat;

public class CommonComponents {
}
