/*
 * Rewrites the CompoundTag argument of ClientLevel.createFireworks before the method body reads
 * it. While SeasonState.clientNewYears is set, entries from NewYearEvents.randomExplosion are
 * appended to the tag's Explosions list.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.season.NewYearEvents;
import com.allenia.goldswands.season.SeasonState;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.RandomSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Client half of the New Year effect: while it is on, every firework created
 * in the client level gets two to four extra random explosions added to its
 * explosion list. Vanilla's firework code renders them as usual.
 */
@Mixin(ClientLevel.class)
public abstract class ClientLevelNewYearFireworksMixin {

    @ModifyVariable(method = "createFireworks",
            at = @At("HEAD"), argsOnly = true)
    private CompoundTag goldswands$newYearsBursts(
            CompoundTag tag) {
        // When the flag is off, the original tag, null included, passes through unchanged.
        if (!SeasonState.clientNewYears) {
            return tag;
        }
        // Works on tag.m_6426_() rather than the caller's tag. A null tag becomes a new one, so
        // that firework then carries only the random explosions.
        CompoundTag out = tag == null ? new CompoundTag() : tag.m_6426_();
        ListTag list = out.m_128437_("Explosions", 10);
        RandomSource random = RandomSource.m_216327_();
        // n is 2 plus random.m_188503_(3); for example, a draw of 2 gives four explosions appended
        // after any existing ones.
        int n = 2 + random.m_188503_(3);
        for (int i = 0; i < n; i++) {
            list.add(NewYearEvents.randomExplosion(random));
        }
        // Writes the list back under Explosions, so out carries it whether or not that key existed
        // before.
        out.m_128365_("Explosions", list);
        return out;
    }
}
