// Stand-in for Forge's FMLCommonSetupEvent: the common setup event; work is enqueued and run after dispatch.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent implements net.minecraftforge.fml.event.IModBusEvent {
}
