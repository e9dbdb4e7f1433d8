// Stand-in for Forge's RegisterParticleProvidersEvent: registers particle providers into the particle engine (mod bus).
package net.minecraftforge.client.event;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
    private final ParticleEngine particleEngine;
    private final SpriteSet sprites;

    /** sprites: the sprite set handed to sprite-based providers (textures are not loaded). */
    public RegisterParticleProvidersEvent(ParticleEngine particleEngine, SpriteSet sprites) {
        this.particleEngine = particleEngine;
        this.sprites = sprites;
    }

    public <T extends ParticleOptions> void registerSpecial(ParticleType<T> type, ParticleProvider<T> provider) { particleEngine.register(type, provider); }

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        particleEngine.register(type, registration.m_107419_(sprites));
    }
}
