// Stand-in for Brigadier's Suggestions: the sorted completions offered for one span of the command line.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());

    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = suggestions;
    }

    public StringRange getRange() { return range; }
    public List<Suggestion> getList() { return suggestions; }
    public boolean isEmpty() { return suggestions.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(EMPTY); }

    public static Suggestions merge(String command, Collection<Suggestions> input) {
        List<Suggestion> all = new ArrayList<>();
        for (Suggestions s : input) all.addAll(s.getList());
        // A lone input is re-sorted through create here, while Brigadier's merge returns a single
        // Suggestions unchanged and gives EMPTY only for an empty collection.
        return create(command, all);
    }

    /** Widens every suggestion to the span covering them all and sorts them. */
    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) return EMPTY;
        int start = Integer.MAX_VALUE, end = Integer.MIN_VALUE;
        for (Suggestion s : suggestions) {
            start = Math.min(start, s.getRange().getStart());
            end = Math.max(end, s.getRange().getEnd());
        }
        StringRange range = new StringRange(start, end);
        // Suggestion in this stub has no equals, so equal suggestions all stay in this set, while
        // Brigadier's Suggestion compares range, text and tooltip, so its set drops duplicates.
        LinkedHashSet<Suggestion> widened = new LinkedHashSet<>();
        for (Suggestion s : suggestions) {
            String text = command.substring(range.getStart(), s.getRange().getStart()) + s.getText()
                    + command.substring(s.getRange().getEnd(), range.getEnd());
            widened.add(new Suggestion(range, text, s.getTooltip()));
        }
        List<Suggestion> sorted = new ArrayList<>(widened);
        sorted.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        return new Suggestions(range, sorted);
    }
}
