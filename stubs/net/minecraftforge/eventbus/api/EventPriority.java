// Stand-in for net.minecraftforge.eventbus.api.EventPriority: skeleton; members are added as the project uses them.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
}
