// Stand-in for Minecraft's GlowLichenBlock: glow lichen, a multiface block (one boolean per face); no spreading.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class GlowLichenBlock extends MultifaceBlock {
    private final MultifaceSpreader spreader = new MultifaceSpreader(this);

    public GlowLichenBlock(BlockBehaviour.Properties p) { super(p); }

    @Override public MultifaceSpreader m_213612_() { return spreader; }
}
