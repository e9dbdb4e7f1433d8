// Stand-in for net.minecraftforge.client.event.RenderGuiOverlayEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.client.event;

public class RenderGuiOverlayEvent {
    public static class Post {
    }
    public static class Pre {
    }
}
