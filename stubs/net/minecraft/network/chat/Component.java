// Stand-in for net.minecraft.network.chat.Component: skeleton; members are added as the project uses them.
package net.minecraft.network.chat;

public class Component {
}
