// Stand-in for net.minecraftforge.event.TickEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event;

public class TickEvent {
    public static class LevelTickEvent {
    }
    public enum Phase {
    }
    public static class RenderTickEvent {
    }
    public static class ServerTickEvent {
    }
}
