// Stand-in for net.minecraftforge.event.entity.player.PlayerEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event.entity.player;

public class PlayerEvent {
    public static class PlayerChangedDimensionEvent {
    }
    public static class PlayerLoggedInEvent {
    }
}
