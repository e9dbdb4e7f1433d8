/*
 * The return type is Object because StoredUserEntry is generic in its user type, so callers must
 * cast the result.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.server.players.StoredUserEntry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the {@code user} of a {@code StoredUserEntry}.
 */
@Mixin(StoredUserEntry.class)
public interface StoredUserEntryAccessor {
    @Accessor("user")
    Object goldswands$getUser();
}
