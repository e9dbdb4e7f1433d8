// Stand-in for Minecraft's ItemParticleOption: item-textured particles (type and stack kept; the stack is written as the game writes a stack).
package net.minecraft.core.particles;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack stack;
    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) { this.type = type; this.stack = stack; }
    public ItemStack m_123718_() { return stack; }
    @Override public ParticleType<ItemParticleOption> m_6012_() { return type; }
    @Override public void m_7711_(FriendlyByteBuf buf) { buf.m_130055_(stack); }
    @Override public String m_5942_() { return "item " + stack; }
}
