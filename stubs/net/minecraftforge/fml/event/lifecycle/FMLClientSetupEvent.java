// Stand-in for Forge's FMLClientSetupEvent: the client setup event; work is enqueued and run after dispatch.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent implements net.minecraftforge.fml.event.IModBusEvent {
}
