// Stand-in for net.minecraft.network.chat.ClickEvent: skeleton; members are added as the project uses them.
package net.minecraft.network.chat;

public class ClickEvent {
    public enum Action {
    }
}
