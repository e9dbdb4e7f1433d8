// Stand-in for Minecraft's SharedSuggestionProvider: command-completion helpers (prefix/word matching) and a source's suggestion data.
package net.minecraft.commands;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    Collection<String> m_5982_();
    CompletableFuture<Suggestions> m_212095_(ResourceKey<? extends Registry<?>> registry, ElementSuggestionType type, SuggestionsBuilder builder, CommandContext<?> ctx);

    enum ElementSuggestionType { TAGS, ELEMENTS, ALL; public boolean m_212107_() { return this != ELEMENTS; } public boolean m_212108_() { return this != TAGS; } }

    /** True when text starts with input, or a word of it (after '_', '/', '.', '-') does. */
    static boolean m_82949_(String input, String text) {
        for (int i = 0; !text.startsWith(input, i); i++) {
            int next = -1;
            for (char c : new char[] {'_', '/', '.', '-'}) { int j = text.indexOf(c, i); if (j >= 0 && (next < 0 || j < next)) next = j; }
            if (next < 0) return false;
            i = next;
        }
        return true;
    }
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> values, SuggestionsBuilder b) {
        String rem = b.getRemaining().toLowerCase(Locale.ROOT);
        for (String v : values) if (m_82949_(rem, v.toLowerCase(Locale.ROOT))) b.suggest(v);
        return b.buildFuture();
    }
    static CompletableFuture<Suggestions> m_82981_(Stream<String> values, SuggestionsBuilder b) { return m_82970_(values::iterator, b); }
    static CompletableFuture<Suggestions> m_82967_(String[] values, SuggestionsBuilder b) { return m_82970_(java.util.Arrays.asList(values), b); }
    static CompletableFuture<Suggestions> m_82926_(Iterable<ResourceLocation> ids, SuggestionsBuilder b) {
        String rem = b.getRemaining().toLowerCase(Locale.ROOT);
        boolean ns = rem.indexOf(':') > -1;
        for (ResourceLocation id : ids) {
            // With a ':' in the input this stub needs the whole id to start with it, where
            // Minecraft applies the same word-start matching as it does elsewhere.
            if (ns ? id.toString().startsWith(rem) : m_82949_(rem, id.m_135827_()) || id.m_135827_().equals("minecraft") && m_82949_(rem, id.m_135815_()))
                b.suggest(id.toString());
        }
        return b.buildFuture();
    }
    static CompletableFuture<Suggestions> m_82957_(Stream<ResourceLocation> ids, SuggestionsBuilder b) { return m_82926_(ids::iterator, b); }
    static CompletableFuture<Suggestions> suggest(Iterable<String> values, SuggestionsBuilder b) { return m_82970_(values, b); }
    static CompletableFuture<Suggestions> suggest(Stream<String> values, SuggestionsBuilder b) { return m_82981_(values, b); }
}
