package com.allenia.goldswands.client.renderer;

import com.allenia.goldswands.entity.ManaiteSpearEntity;
import com.allenia.goldswands.items.ModItems;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/** Draws a thrown Manaite Spear as its item, pointing along its flight. */
public class ManaiteSpearRenderer extends FlyingItemRenderer<ManaiteSpearEntity> {

    public ManaiteSpearRenderer(EntityRendererProvider.Context context) {
        super(context, ModItems.MANAITE_SPEAR, 0.0F);
    }
}
