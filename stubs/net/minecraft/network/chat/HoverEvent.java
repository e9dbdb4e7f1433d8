// Stand-in for net.minecraft.network.chat.HoverEvent: skeleton; members are added as the project uses them.
package net.minecraft.network.chat;

public class HoverEvent {
    public enum Action {
    }
}
