// Stand-in for Minecraft's SharedSuggestionProvider: suggestions from a list of words.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

/**
 * Only prefix matches are kept here; Minecraft's version also matches where a part of the word
 * after an underscore starts with the typed text.
 */
public interface SharedSuggestionProvider {
    /** The words that start with what was typed. */
    static CompletableFuture<Suggestions> suggest(Stream<String> words, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        words.filter(w -> w.toLowerCase(Locale.ROOT).startsWith(typed)).forEach(builder::suggest);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> words, SuggestionsBuilder builder) {
        java.util.List<String> list = new java.util.ArrayList<>();
        words.forEach(list::add);
        return suggest(list.stream(), builder);
    }
}
