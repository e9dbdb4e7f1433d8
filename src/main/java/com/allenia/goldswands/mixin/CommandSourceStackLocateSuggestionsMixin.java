/*
 * Injected at the start of CommandSourceStack.suggestRegistryElements without cancelling. For
 * element suggestions on the Registries.f_256944_ registry, it adds matching ids from
 * LocateSuggestionEvents.CODE_BUILT_STRUCTURES to the shared builder. Vanilla's method then
 * continues with the same builder.
 */
package com.allenia.goldswands.mixin;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.allenia.goldswands.worldgen.LocateSuggestionEvents;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the ids of code-built structures to the element suggestions for the
 * structure registry (as used by /locate structure). Injected at HEAD, so
 * vanilla's own suggestions are still added afterwards.
 */
@Mixin(CommandSourceStack.class)
public abstract class CommandSourceStackLocateSuggestionsMixin {
    @Inject(method = "suggestRegistryElements", at = @At("HEAD"))
    private void goldswands$codeBuiltStructures(ResourceKey<? extends Registry<?>> registryKey,
                                                 SharedSuggestionProvider.ElementSuggestionType type,
                                                 SuggestionsBuilder builder, CommandContext<?> context,
                                                 CallbackInfoReturnable<CompletableFuture<Suggestions>> cir) {
        // Only element suggestions for the structure registry; tag-only
        // requests and typed tags are left to vanilla.
        if (!Registries.f_256944_.equals(registryKey)
                || type == SharedSuggestionProvider.ElementSuggestionType.TAGS) {
            return;
        }
        // The typed text is lowercased before it is compared with the ids.
        String typed = builder.getRemaining().toLowerCase();
        // A leading # marks a tag reference, and the code-built entries are plain ids, so nothing
        // is added.
        if (typed.startsWith("#")) {
            return;
        }
        for (String id : LocateSuggestionEvents.CODE_BUILT_STRUCTURES) {
            // An id is suggested when it starts with the typed text, or when
            // SharedSuggestionProvider.m_82949_ accepts it even though the plain prefix test
            // failed.
            if (id.startsWith(typed) || SharedSuggestionProvider.m_82949_(typed, id)) {
                // Added to the builder that vanilla's code extends after this hook returns, so
                // these ids appear alongside vanilla's suggestions.
                builder.suggest(id);
            }
        }
    }
}
