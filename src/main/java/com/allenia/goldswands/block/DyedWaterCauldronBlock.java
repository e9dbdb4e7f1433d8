package com.allenia.goldswands.block;

import java.util.Map;

import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A six-level cauldron holding <em>dyed</em> water, with its own interaction map.
 */
public class DyedWaterCauldronBlock extends SixLevelCauldronBlock {
	public static final Map<Item, CauldronInteraction> INTERACTIONS = CauldronInteraction.m_175617_();

	public DyedWaterCauldronBlock(BlockBehaviour.Properties properties) {
		// Its own map, so interactions registered for the dyed cauldron don't apply to other cauldrons.
		super(properties, INTERACTIONS);
	}
}
