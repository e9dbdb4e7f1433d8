// Stand-in for Forge's FMLJavaModLoadingContext: one context with the mod event bus; postModEvent posts to it and then runs the work the event enqueued.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    private final IEventBus modEventBus = new EventBus("mod", net.minecraftforge.fml.event.IModBusEvent.class);

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    public IEventBus getModEventBus() { return modEventBus; }

    /** Posts a lifecycle or registry event to the mod bus, then runs the work its listeners enqueued, as the loader does. */
    public <E extends Event> E postModEvent(E event) {
        modEventBus.post(event);
        if (event instanceof ParallelDispatchEvent p) p.runEnqueuedWork();
        return event;
    }
}
