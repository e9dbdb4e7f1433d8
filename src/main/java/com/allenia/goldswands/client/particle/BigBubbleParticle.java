/*
 * Client particle that draws a sprite from the translucent particle sheet and takes its size from
 * the spawn call instead of from a motion value. The constructor is private, so the nested
 * provider is the only way to build one: it passes the first speed argument as the size, drops the
 * other two, and then assigns a sprite from its set.
 */
package com.allenia.goldswands.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class BigBubbleParticle extends TextureSheetParticle
{
	private BigBubbleParticle(ClientLevel world, double x, double y, double z, double size)
	{
		super(world, x, y, z);
		// The size is narrowed to float with no clamp, so a zero or negative x speed is stored as
		// is.
		this.f_107663_ = (float) size;
		this.f_107225_ = 6;
		this.f_107219_ = false;
		this.f_107226_ = 0.0F;
		this.f_172258_ = 1.0F;
		this.m_107253_(0.85F, 0.9F, 1.0F);
		this.m_107271_(0.55F);
	}

	@Override
	public ParticleRenderType m_7556_()
	{
		return ParticleRenderType.f_107431_;
	}

	public static class Provider implements ParticleProvider<SimpleParticleType>
	{
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites)
		{
			this.sprites = sprites;
		}

		// The x speed argument carries the bubble size.
		@Override
		public Particle m_6966_(SimpleParticleType type, ClientLevel world, double x, double y, double z,
				double size, double yd, double zd)
		{
			BigBubbleParticle particle = new BigBubbleParticle(world, x, y, z, size);
			particle.m_108339_(this.sprites);
			return particle;
		}
	}
}
