package com.allenia.goldswands.client.renderer;

import com.allenia.goldswands.entity.ThrownManaShieldEntity;
import com.allenia.goldswands.items.ModItems;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/** Draws a thrown Mana-Ingrained Shield as its item, flat along its flight and spinning like a disc. */
public class ThrownManaShieldRenderer extends FlyingItemRenderer<ThrownManaShieldEntity> {

    public ThrownManaShieldRenderer(EntityRendererProvider.Context context) {
        super(context, ModItems.MANA_INGRAINED_SHIELD, 30.0F);
    }
}
