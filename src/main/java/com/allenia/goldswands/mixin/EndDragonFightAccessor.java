/*
 * Accessor that returns EndDragonFight's private dragonEvent boss bar, so other code can reach the
 * bar of a running fight.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.level.dimension.end.EndDragonFight;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the fight's private boss bar. */
@Mixin(EndDragonFight.class)
public interface EndDragonFightAccessor {
    @Accessor("dragonEvent")
    ServerBossEvent goldswands$getDragonEvent();
}
