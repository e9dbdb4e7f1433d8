// Stand-in for net.minecraftforge.client.event.EntityRenderersEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.client.event;

public class EntityRenderersEvent {
    public static class AddLayers {
    }
}
