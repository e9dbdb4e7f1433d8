/*
 * Holds the mod's particle registrations under the goldswands namespace; the entries are created
 * only after register hands the DeferredRegister to an event bus.
 */
package com.allenia.goldswands.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModParticles {

    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "goldswands");

    // true overrides the particle limiter so the particle is always shown
    public static final RegistryObject<SimpleParticleType> BIG_BUBBLE =
            PARTICLE_TYPES.register("big_bubble", () -> new SimpleParticleType(true));

    /**
     * This must be called with the mod bus during setup, or BIG_BUBBLE is never added to the
     * particle registry.
     */
    public static void register(IEventBus bus) {
        PARTICLE_TYPES.register(bus);
    }
}
