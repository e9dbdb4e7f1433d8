/*
 * Identifies the shop dimension by a fixed resource key; is() returns true only for a non-null
 * level whose f_46443_ flag is false and whose dimension key is KEY.
 */
package com.allenia.goldswands.economy.pwarp;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Identity of the shop dimension. */
public final class ShopWorld {
    public static final ResourceKey<Level> KEY = ResourceKey.m_135785_(
            Registries.f_256858_, new ResourceLocation("goldswands", "shop_world"));

    private ShopWorld() {}

    public static boolean is(Level level) {
        return level != null && !level.f_46443_ && level.m_46472_() == KEY;
    }
}
