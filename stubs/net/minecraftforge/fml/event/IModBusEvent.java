// Stand-in for Forge's IModBusEvent: marks events that go on the mod bus.
package net.minecraftforge.fml.event;

public interface IModBusEvent {
}
