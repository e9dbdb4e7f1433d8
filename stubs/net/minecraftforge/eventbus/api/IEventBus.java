// Stand-in for net.minecraftforge.eventbus.api.IEventBus: skeleton; members are added as the project uses them.
package net.minecraftforge.eventbus.api;

public class IEventBus {
}
