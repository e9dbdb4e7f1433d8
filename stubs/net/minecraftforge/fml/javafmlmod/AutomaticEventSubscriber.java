// Stand-in for Forge's AutomaticEventSubscriber: registers @Mod.EventBusSubscriber classes on their bus for the running Dist (the loader finds the classes).
package net.minecraftforge.fml.javafmlmod;

import java.util.Arrays;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

public class AutomaticEventSubscriber {
    /** Registers each class that carries @Mod.EventBusSubscriber for this mod id and Dist; returns how many were registered. */
    public static int inject(Iterable<Class<?>> classes, String modId, Dist dist) {
        int n = 0;
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber a = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (a == null || !Arrays.asList(a.value()).contains(dist)) continue;
            if (!a.modid().isEmpty() && !a.modid().equals(modId)) continue;
            a.bus().bus().get().register(c);
            n++;
        }
        return n;
    }
}
