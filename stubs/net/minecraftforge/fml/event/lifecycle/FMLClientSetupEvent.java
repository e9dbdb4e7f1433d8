// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent {
}
