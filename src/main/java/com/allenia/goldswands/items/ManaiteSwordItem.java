/*
 * A Manaite-tier sword whose only behaviour comes from its constructor arguments.
 */
package com.allenia.goldswands.items;

import net.minecraft.world.item.SwordItem;

public class ManaiteSwordItem extends SwordItem {

    public ManaiteSwordItem() {
        super(ManaiteTier.INSTANCE, 3, -2.4f, new Properties());
    }

}
