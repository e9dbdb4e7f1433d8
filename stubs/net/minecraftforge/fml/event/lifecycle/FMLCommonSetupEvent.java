// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent {
}
