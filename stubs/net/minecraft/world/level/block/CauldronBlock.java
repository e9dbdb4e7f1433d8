// Stand-in for Minecraft's CauldronBlock: the empty cauldron, using the shared empty-cauldron interaction map; no rain or dripstone filling.
package net.minecraft.world.level.block;

import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class CauldronBlock extends AbstractCauldronBlock {
    public CauldronBlock(BlockBehaviour.Properties p) { super(p, CauldronInteraction.f_175606_); }
    @Override public boolean m_142596_(BlockState state) { return false; }
}
