package com.allenia.goldswands.entity;

import net.minecraft.world.entity.player.Player;

public interface IDracosisSoulBound {
    /**
     * Whether the given player is inside this entity's arena or domain.
     * Defaults to {@code false}.
     */
    default boolean isInArenaOrDomain(Player player) {
        return false;
    }
}
