// Stand-in for Minecraft's BlockParticleOption: block-textured particles (type and block state kept; the state is written as its id).
package net.minecraft.core.particles;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;
    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) { this.type = type; this.state = state; }
    public BlockState m_123642_() { return state; }
    @Override public ParticleType<BlockParticleOption> m_6012_() { return type; }
    @Override public void m_7711_(FriendlyByteBuf buf) { buf.m_130130_(net.minecraft.world.level.block.Block.m_49956_(state)); }
    @Override public String m_5942_() { return "block " + state; }
}
