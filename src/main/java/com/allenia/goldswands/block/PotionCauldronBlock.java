package com.allenia.goldswands.block;

import java.util.Map;

import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The six-level cauldron holding a potion or a mana brew; its interactions are wired in
 *  {@link ModCauldronInteractions}. */
public class PotionCauldronBlock extends SixLevelCauldronBlock {

    public static final Map<Item, CauldronInteraction> INTERACTIONS = CauldronInteraction.m_175617_();

    public PotionCauldronBlock(BlockBehaviour.Properties properties) {
        super(properties, INTERACTIONS);
    }
}
