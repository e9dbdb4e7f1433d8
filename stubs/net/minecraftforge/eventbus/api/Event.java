// Stand-in for net.minecraftforge.eventbus.api.Event: skeleton; members are added as the project uses them.
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result {
    }
}
