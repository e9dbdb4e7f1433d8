/*
 * Mixin generates the body of this setter at load time. Casting a MinecraftServer to this
 * interface lets other code write the server's private field directly.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Sets the server's private {@code nextTickTime}, the time at which the next tick is due.
 */
@Mixin(MinecraftServer.class)
public interface MinecraftServerTickTimeAccessor {
    @Accessor("nextTickTime")
    void goldswands$setNextTickTime(long nextTickTime);
}
