/*
 * Builds Brigadier completion suggestions from what the player has typed so far. Plain strings and
 * leaderboard types are filtered by that text, sorted case-insensitively and added to the builder,
 * whose future carries the result back to the command.
 */
package net.alrinix.cobblemonleaderboards.command;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;
import net.minecraft.network.chat.Component;

final class CommandSuggestionHelper {
    private CommandSuggestionHelper() {
    }

    static CompletableFuture<Suggestions> suggestStrings(SuggestionsBuilder builder, Collection<String> candidates) {
        // The query is already lower case, and each candidate is lowered with Locale.ROOT, so
        // matching ignores case: typing "ab" suggests "Abra". Null candidates are skipped and
        // exact duplicates dropped.
        String query = builder.getRemainingLowerCase();
        candidates.stream()
                .filter(candidate -> candidate != null && candidate.toLowerCase(Locale.ROOT).startsWith(query))
                .distinct()
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .forEach(builder::suggest);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggestTypes(SuggestionsBuilder builder, Predicate<LeaderboardType> filter) {
        // Each type is suggested by its command id, with a translatable tooltip built from its
        // translation key.
        LeaderboardType.matchingSuggestions(builder.getRemainingLowerCase(), filter).stream()
                .sorted(Comparator.comparing(LeaderboardType::commandId, String.CASE_INSENSITIVE_ORDER))
                .forEach(type -> builder.suggest(type.commandId(), Component.translatable(type.translationKey())));
        return builder.buildFuture();
    }
}
