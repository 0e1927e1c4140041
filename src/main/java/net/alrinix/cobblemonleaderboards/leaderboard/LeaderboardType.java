/*
 * Defines every leaderboard category and the text each one needs, from user input to display.
 * parse turns typed names and aliases into a constant. commandId, displayName and searchAliases
 * feed matchingSuggestions, through matchesSearch, to build sorted completion lists. isAvailable
 * hides the three CobbleDollars types unless CobbleDollarsCompat reports the integration present,
 * and formatValue turns stored BigInteger scores into readable text, some of them kept as scaled
 * integers. displayName and the two scope switches have no default branch, so a new constant will
 * not compile until it gets a case in each.
 */
package net.alrinix.cobblemonleaderboards.leaderboard;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.tms.TechnicalMachines;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.alrinix.cobblemonleaderboards.compat.CobbleDollarsCompat;

/**
 * Constant names matter beyond the code: name() lowercased becomes the default commandId and
 * always becomes the translation-key suffix, so renaming a constant changes both. Declaration
 * order does not affect suggestion order, because matchingSuggestions sorts by commandId.
 */
public enum LeaderboardType {
    POKEDEX_COMPLETION,
    TOTAL_POKEMON_CAPTURED,
    SHINY_CAPTURED,
    BATTLES_WON,
    EGGS_HATCHED,
    UNIQUE_FORMS_COLLECTED,
    SHINY_FORMS_REGISTERED,
    REGIONAL_FORMS_COLLECTED,
    PARADOX_POKEMON_COLLECTED,
    ALPHA_POKEMON_OWNED,
    LEGENDARY_POKEMON_OWNED,
    MYTHICAL_POKEMON_OWNED,
    ULTRA_BEAST_POKEMON_OWNED,
    PERFECT_IV_POKEMON_BRED,
    HIGHEST_IV_TOTAL_POKEMON_OWNED,
    HIGHEST_IV_AVERAGE_POKEMON_OWNED,
    HIDDEN_ABILITY_POKEMON_BRED,
    SHINY_POKEMON_BRED,
    PVP_BATTLES_WON,
    TRAINER_BATTLES_WON,
    WILD_BATTLES_WON,
    POKEMON_FAINTED,
    BEST_WIN_STREAK,
    LEGENDARY_ENCOUNTERS,
    SHINY_ENCOUNTERS,
    FIRST_TIME_ENCOUNTERS,
    TOTAL_SHINY_POKEMON_OWNED,
    TOTAL_LEVEL_100_POKEMON_OWNED,
    HIGHEST_LEVEL_POKEMON_OWNED,
    TOTAL_POKEMON_OWNED,
    POKEMON_NICKNAMED,
    POKEMON_TRADED,
    POKEMON_RELEASED,
    COBBLEDOLLARS_BALANCE_CURRENT,
    COBBLEDOLLARS_BALANCE_ALL_TIME_PEAK,
    COBBLEDOLLARS_BALANCE_MAX_ALL_TIME,
    MOVE_DEX_COMPLETION,
    TOTAL_TMS_LEARNED,
    LARGEST_POKEMON_OWNED,
    XS_POKEMON_OWNED,
    XL_POKEMON_OWNED,
    ALPHA_POKEMON_CAPTURED,
    UNIQUE_ALPHA_SPECIES_OWNED,
    BATTLES_LOST,
    BATTLE_FLEE_ATTEMPTS,
    BATTLES_FLED;

    /**
     * Matching ignores case, using Locale.ROOT so it does not depend on the server locale, but
     * surrounding whitespace is not stripped, so " dex" is rejected. Every value that commandId
     * returns appears among the cases, so a command id always parses back to its own constant; for
     * example "BATTLES_WON" lowercases to "battles_won" and yields BATTLES_WON.
     */
    public static LeaderboardType parse(String value) {
        // Checked before toLowerCase so null gives a clear message instead of a
        // NullPointerException.
        if (value == null) {
            throw new IllegalArgumentException("Type is null");
        }

        return switch (value.toLowerCase(Locale.ROOT)) {
            case "pokedex", "pokedex_completion", "dex" -> POKEDEX_COMPLETION;
            case "captured", "total_pokemon_captured", "catches" -> TOTAL_POKEMON_CAPTURED;
            case "shiny", "shinies", "shiny_captured" -> SHINY_CAPTURED;
            case "battles", "battles_won" -> BATTLES_WON;
            case "eggs", "eggs_hatched" -> EGGS_HATCHED;
            case "unique_forms", "unique_forms_collected", "forms" -> UNIQUE_FORMS_COLLECTED;
            case "shiny_forms", "shiny_forms_registered" -> SHINY_FORMS_REGISTERED;
            case "regional_forms", "regional_forms_collected" -> REGIONAL_FORMS_COLLECTED;
            case "paradox", "paradox_pokemon_collected" -> PARADOX_POKEMON_COLLECTED;
            case "alpha", "alpha_pokemon_owned" -> ALPHA_POKEMON_OWNED;
            case "legendary_owned", "legendary_pokemon_owned" -> LEGENDARY_POKEMON_OWNED;
            case "mythical_owned", "mythical_pokemon_owned" -> MYTHICAL_POKEMON_OWNED;
            case "ultra_beast_owned", "ultra_beast_pokemon_owned" -> ULTRA_BEAST_POKEMON_OWNED;
            case "perfect_iv_bred", "perfect_iv_pokemon_bred", "six_iv_bred" -> PERFECT_IV_POKEMON_BRED;
            case "highest_iv_total", "highest_iv_total_pokemon_owned" -> HIGHEST_IV_TOTAL_POKEMON_OWNED;
            case "highest_iv_average", "highest_iv_average_pokemon_owned" -> HIGHEST_IV_AVERAGE_POKEMON_OWNED;
            case "hidden_ability_bred", "hidden_ability_pokemon_bred" -> HIDDEN_ABILITY_POKEMON_BRED;
            case "shiny_bred", "shiny_pokemon_bred" -> SHINY_POKEMON_BRED;
            case "pvp_wins", "pvp_battles_won" -> PVP_BATTLES_WON;
            case "trainer_wins", "trainer_battles_won" -> TRAINER_BATTLES_WON;
            case "wild_wins", "wild_battles_won" -> WILD_BATTLES_WON;
            case "fainted", "pokemon_fainted" -> POKEMON_FAINTED;
            case "best_win_streak", "win_streak", "streak" -> BEST_WIN_STREAK;
            case "legendary_encounters" -> LEGENDARY_ENCOUNTERS;
            case "shiny_encounters" -> SHINY_ENCOUNTERS;
            case "first_time_encounters" -> FIRST_TIME_ENCOUNTERS;
            case "total_shiny_owned", "total_shiny_pokemon_owned" -> TOTAL_SHINY_POKEMON_OWNED;
            case "level_100_owned", "total_level_100_pokemon_owned" -> TOTAL_LEVEL_100_POKEMON_OWNED;
            case "highest_level_owned", "highest_level_pokemon_owned" -> HIGHEST_LEVEL_POKEMON_OWNED;
            case "total_owned", "total_pokemon_owned" -> TOTAL_POKEMON_OWNED;
            case "nicknamed", "pokemon_nicknamed" -> POKEMON_NICKNAMED;
            case "traded", "pokemon_traded" -> POKEMON_TRADED;
            case "released", "pokemon_released" -> POKEMON_RELEASED;
            // The three money types take many spellings, including their commandId forms
            // ("money_current", "money_all_time", "money_max_all_time") and their full lowercased
            // constant names; for example "Money" becomes "money" and selects the current balance.
            case "money", "money_current", "balance_current", "cobbledollars_current", "cobbledollars_balance_current" -> COBBLEDOLLARS_BALANCE_CURRENT;
            case "money_all_time", "all_time_money", "balance_all_time", "cobbledollars_all_time", "cobbledollars_balance_all_time_peak" -> COBBLEDOLLARS_BALANCE_ALL_TIME_PEAK;
            case "money_peak", "money_peak_all_time", "money_max_all_time", "balance_peak", "balance_max_all_time", "cobbledollars_peak_all_time", "cobbledollars_balance_max_all_time" -> COBBLEDOLLARS_BALANCE_MAX_ALL_TIME;
            case "move_dex", "move_dex_completion", "tm_dex", "moves_learned_unique" -> MOVE_DEX_COMPLETION;
            case "tms", "tms_learned", "total_tms_learned", "technical_machines_learned" -> TOTAL_TMS_LEARNED;
            case "largest_pokemon", "largest_pokemon_owned", "biggest_pokemon" -> LARGEST_POKEMON_OWNED;
            case "xs_owned", "xs_pokemon_owned", "extra_small_pokemon_owned" -> XS_POKEMON_OWNED;
            case "xl_owned", "xl_pokemon_owned", "extra_large_pokemon_owned" -> XL_POKEMON_OWNED;
            case "alpha_captured", "alpha_pokemon_captured", "alphas_captured" -> ALPHA_POKEMON_CAPTURED;
            case "unique_alpha_species", "unique_alpha_species_owned", "alpha_species_owned" -> UNIQUE_ALPHA_SPECIES_OWNED;
            case "losses", "battles_lost", "battle_losses" -> BATTLES_LOST;
            case "flee_attempts", "battle_flee_attempts", "escape_attempts" -> BATTLE_FLEE_ATTEMPTS;
            case "fled", "battles_fled", "successful_flees" -> BATTLES_FLED;
            // The message echoes the caller's original text, not the lowercased form.
            default -> throw new IllegalArgumentException("Unknown type: " + value);
        };
    }

    /**
     * Fixed English labels shown to players; the localized route goes through translationKey
     * instead.
     */
    public String displayName() {
        return switch (this) {
            case POKEDEX_COMPLETION -> "Pokedex Completion";
            case TOTAL_POKEMON_CAPTURED -> "Total Pokemon Captured";
            case SHINY_CAPTURED -> "Shiny Captured";
            case BATTLES_WON -> "Battles Won";
            case EGGS_HATCHED -> "Eggs Hatched";
            case UNIQUE_FORMS_COLLECTED -> "Unique Forms Collected";
            case SHINY_FORMS_REGISTERED -> "Shiny Forms Registered";
            case REGIONAL_FORMS_COLLECTED -> "Regional Forms Collected";
            case PARADOX_POKEMON_COLLECTED -> "Paradox Pokemon Collected";
            case ALPHA_POKEMON_OWNED -> "Alpha Pokemon Owned";
            case LEGENDARY_POKEMON_OWNED -> "Legendary Pokemon Owned";
            case MYTHICAL_POKEMON_OWNED -> "Mythical Pokemon Owned";
            case ULTRA_BEAST_POKEMON_OWNED -> "Ultra Beasts Owned";
            case PERFECT_IV_POKEMON_BRED -> "Perfect IV Pokemon Bred";
            case HIGHEST_IV_TOTAL_POKEMON_OWNED -> "Highest IV Total Owned";
            case HIGHEST_IV_AVERAGE_POKEMON_OWNED -> "Highest IV Average Owned";
            case HIDDEN_ABILITY_POKEMON_BRED -> "Hidden Ability Pokemon Bred";
            case SHINY_POKEMON_BRED -> "Shiny Pokemon Bred";
            case PVP_BATTLES_WON -> "PvP Battles Won";
            case TRAINER_BATTLES_WON -> "Trainer Battles Won";
            case WILD_BATTLES_WON -> "Wild Battles Won";
            case POKEMON_FAINTED -> "Pokemon Fainted";
            case BEST_WIN_STREAK -> "Best Win Streak";
            case LEGENDARY_ENCOUNTERS -> "Legendary Encounters";
            case SHINY_ENCOUNTERS -> "Shiny Encounters";
            case FIRST_TIME_ENCOUNTERS -> "First-Time Encounters";
            case TOTAL_SHINY_POKEMON_OWNED -> "Total Shiny Owned";
            case TOTAL_LEVEL_100_POKEMON_OWNED -> "Level 100 Pokemon Owned";
            case HIGHEST_LEVEL_POKEMON_OWNED -> "Highest Level Owned";
            case TOTAL_POKEMON_OWNED -> "Total Pokemon Owned";
            case POKEMON_NICKNAMED -> "Pokemon Nicknamed";
            case POKEMON_TRADED -> "Pokemon Traded";
            case POKEMON_RELEASED -> "Pokemon Released";
            case COBBLEDOLLARS_BALANCE_CURRENT -> "CobbleDollars Balance";
            case COBBLEDOLLARS_BALANCE_ALL_TIME_PEAK -> "CobbleDollars Earned All-Time";
            case COBBLEDOLLARS_BALANCE_MAX_ALL_TIME -> "CobbleDollars Highest Balance All-Time";
            case MOVE_DEX_COMPLETION -> "Move Dex Completion";
            case TOTAL_TMS_LEARNED -> "Total TMs Learned";
            case LARGEST_POKEMON_OWNED -> "Largest Pokemon Owned";
            case XS_POKEMON_OWNED -> "XS Pokemon Owned";
            case XL_POKEMON_OWNED -> "XL Pokemon Owned";
            case ALPHA_POKEMON_CAPTURED -> "Alpha Pokemon Captured";
            case UNIQUE_ALPHA_SPECIES_OWNED -> "Unique Alpha Species Owned";
            case BATTLES_LOST -> "Battles Lost";
            case BATTLE_FLEE_ATTEMPTS -> "Battle Flee Attempts";
            case BATTLES_FLED -> "Battles Fled";
        };
    }

    /**
     * Only the CobbleDollars types get shortened ids; every other constant uses its lowercased
     * name, so TOTAL_TMS_LEARNED gives "total_tms_learned". This id is the sort key and the first
     * prefix checked in suggestions.
     */
    public String commandId() {
        return switch (this) {
            case COBBLEDOLLARS_BALANCE_CURRENT -> "money_current";
            case COBBLEDOLLARS_BALANCE_ALL_TIME_PEAK -> "money_all_time";
            case COBBLEDOLLARS_BALANCE_MAX_ALL_TIME -> "money_max_all_time";
            default -> name().toLowerCase(Locale.ROOT);
        };
    }

    /**
     * Built from name(), not commandId, so the money types keep long keys such as
     * "cobblemon_leaderboards.leaderboard_type.cobbledollars_balance_current".
     */
    public String translationKey() {
        return "cobblemon_leaderboards.leaderboard_type." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * These are the same three constants that formatValue hands to CobbleDollarsCompat.
     */
    public boolean requiresCobbleDollars() {
        return this == COBBLEDOLLARS_BALANCE_CURRENT
                || this == COBBLEDOLLARS_BALANCE_ALL_TIME_PEAK
                || this == COBBLEDOLLARS_BALANCE_MAX_ALL_TIME;
    }

    /**
     * Event and global scope sets are nearly the same: BEST_WIN_STREAK and MOVE_DEX_COMPLETION are
     * allowed only here, while POKEDEX_COMPLETION is allowed only in global scope. Types that
     * measure what a player currently owns or holds (collections, IVs, levels, sizes, balances)
     * are excluded.
     */
    public boolean supportsEventLeaderboards() {
        return switch (this) {
            case TOTAL_POKEMON_CAPTURED,
                 SHINY_CAPTURED,
                 BATTLES_WON,
                 EGGS_HATCHED,
                 PERFECT_IV_POKEMON_BRED,
                 HIDDEN_ABILITY_POKEMON_BRED,
                 SHINY_POKEMON_BRED,
                 PVP_BATTLES_WON,
                 TRAINER_BATTLES_WON,
                 WILD_BATTLES_WON,
                 POKEMON_FAINTED,
                 BEST_WIN_STREAK,
                 LEGENDARY_ENCOUNTERS,
                 SHINY_ENCOUNTERS,
                 FIRST_TIME_ENCOUNTERS,
                 POKEMON_NICKNAMED,
                 POKEMON_TRADED,
                 POKEMON_RELEASED,
                 MOVE_DEX_COMPLETION,
                 TOTAL_TMS_LEARNED,
                 ALPHA_POKEMON_CAPTURED,
                 BATTLES_LOST,
                 BATTLE_FLEE_ATTEMPTS,
                 BATTLES_FLED -> true;

            case POKEDEX_COMPLETION,
                 UNIQUE_FORMS_COLLECTED,
                 SHINY_FORMS_REGISTERED,
                 REGIONAL_FORMS_COLLECTED,
                 PARADOX_POKEMON_COLLECTED,
                 ALPHA_POKEMON_OWNED,
                 LEGENDARY_POKEMON_OWNED,
                 MYTHICAL_POKEMON_OWNED,
                 ULTRA_BEAST_POKEMON_OWNED,
                 HIGHEST_IV_TOTAL_POKEMON_OWNED,
                 HIGHEST_IV_AVERAGE_POKEMON_OWNED,
                 TOTAL_SHINY_POKEMON_OWNED,
                 TOTAL_LEVEL_100_POKEMON_OWNED,
                 HIGHEST_LEVEL_POKEMON_OWNED,
                 TOTAL_POKEMON_OWNED,
                 COBBLEDOLLARS_BALANCE_CURRENT,
                 COBBLEDOLLARS_BALANCE_ALL_TIME_PEAK,
                 COBBLEDOLLARS_BALANCE_MAX_ALL_TIME,
                 LARGEST_POKEMON_OWNED,
                 XS_POKEMON_OWNED,
                 XL_POKEMON_OWNED,
                 UNIQUE_ALPHA_SPECIES_OWNED -> false;
        };
    }

    /**
     * Compared with supportsEventLeaderboards, this adds POKEDEX_COMPLETION and drops
     * BEST_WIN_STREAK and MOVE_DEX_COMPLETION; all other types answer the same in both.
     */
    public boolean supportsGlobalLeaderboards() {
        return switch (this) {
            case POKEDEX_COMPLETION,
                 TOTAL_POKEMON_CAPTURED,
                 SHINY_CAPTURED,
                 BATTLES_WON,
                 EGGS_HATCHED,
                 PERFECT_IV_POKEMON_BRED,
                 HIDDEN_ABILITY_POKEMON_BRED,
                 SHINY_POKEMON_BRED,
                 PVP_BATTLES_WON,
                 TRAINER_BATTLES_WON,
                 WILD_BATTLES_WON,
                 POKEMON_FAINTED,
                 LEGENDARY_ENCOUNTERS,
                 SHINY_ENCOUNTERS,
                 FIRST_TIME_ENCOUNTERS,
                 POKEMON_NICKNAMED,
                 POKEMON_TRADED,
                 POKEMON_RELEASED,
                 TOTAL_TMS_LEARNED,
                 ALPHA_POKEMON_CAPTURED,
                 BATTLES_LOST,
                 BATTLE_FLEE_ATTEMPTS,
                 BATTLES_FLED -> true;

            case UNIQUE_FORMS_COLLECTED,
                 SHINY_FORMS_REGISTERED,
                 REGIONAL_FORMS_COLLECTED,
                 PARADOX_POKEMON_COLLECTED,
                 ALPHA_POKEMON_OWNED,
                 LEGENDARY_POKEMON_OWNED,
                 MYTHICAL_POKEMON_OWNED,
                 ULTRA_BEAST_POKEMON_OWNED,
                 HIGHEST_IV_TOTAL_POKEMON_OWNED,
                 HIGHEST_IV_AVERAGE_POKEMON_OWNED,
                 BEST_WIN_STREAK,
                 TOTAL_SHINY_POKEMON_OWNED,
                 TOTAL_LEVEL_100_POKEMON_OWNED,
                 HIGHEST_LEVEL_POKEMON_OWNED,
                 TOTAL_POKEMON_OWNED,
                 COBBLEDOLLARS_BALANCE_CURRENT,
                 COBBLEDOLLARS_BALANCE_ALL_TIME_PEAK,
                 COBBLEDOLLARS_BALANCE_MAX_ALL_TIME,
                 MOVE_DEX_COMPLETION,
                 LARGEST_POKEMON_OWNED,
                 XS_POKEMON_OWNED,
                 XL_POKEMON_OWNED,
                 UNIQUE_ALPHA_SPECIES_OWNED -> false;
        };
    }

    /**
     * Only the two capture counters and the two move/TM counters are flagged, a narrower set than
     * either scope switch.
     */
    public boolean requiresEventPolling() {
        return this == TOTAL_POKEMON_CAPTURED || this == SHINY_CAPTURED || this == MOVE_DEX_COMPLETION || this == TOTAL_TMS_LEARNED;
    }

    /**
     * Short-circuits, so types that do not need CobbleDollars never query the compat layer and are
     * always available.
     */
    public boolean isAvailable() {
        return !requiresCobbleDollars() || CobbleDollarsCompat.isAvailable();
    }

    /**
     * A null value is shown as zero. Two types are scaled integers: an IV average of 2583 becomes
     * "25.83", and a largest-size value of 1250 becomes "1.250x". Locale.ROOT keeps the decimal
     * point as "." on every server. Completion types append their current total, so 150 against
     * 400 species reads "150/400", falling back to "/?" when the total is zero or below.
     */
    public String formatValue(BigInteger value) {
        BigInteger normalized = value == null ? BigInteger.ZERO : value;
        return switch (this) {
            case POKEDEX_COMPLETION -> {
                int total = PokemonSpecies.count();
                yield total <= 0 ? normalized + "/?" : normalized + "/" + total;
            }
            // Stored in hundredths
            case HIGHEST_IV_AVERAGE_POKEMON_OWNED -> String.format(Locale.ROOT, "%.2f", normalized.doubleValue() / 100.0D);
            // The denominator is the number of registered technical-machine resource locations,
            // read on each call, so it follows whatever TMs are loaded at format time.
            case MOVE_DEX_COMPLETION -> {
                int total = TechnicalMachines.INSTANCE.getAllResourceLocations().size();
                yield total <= 0 ? normalized + "/?" : normalized + "/" + total;
            }
            // Stored in thousandths of the base scale
            case LARGEST_POKEMON_OWNED -> String.format(Locale.ROOT, "%.3fx", normalized.doubleValue() / 1000.0D);
            // Formatting is delegated without checking isAvailable here, so callers decide whether
            // these types should be shown at all.
            case COBBLEDOLLARS_BALANCE_CURRENT, COBBLEDOLLARS_BALANCE_ALL_TIME_PEAK, COBBLEDOLLARS_BALANCE_MAX_ALL_TIME ->
                    CobbleDollarsCompat.formatValue(normalized);
            // Every remaining type is a plain count or maximum printed in full decimal; BigInteger
            // means large values are never truncated.
            default -> normalized.toString();
        };
    }

    /**
     * A null input acts as an empty query, which matches every type, and a null filter accepts
     * every type. Unavailable types are removed before the caller's filter runs, so that filter
     * never sees them. Results are sorted case-insensitively by commandId, so the money types sort
     * under "m", and Stream.toList returns a list the caller cannot modify.
     */
    public static List<LeaderboardType> matchingSuggestions(String currentInput, Predicate<LeaderboardType> filter) {
        // Normalizing here lets matchesSearch compare against lowercase ids and tokens without
        // re-processing the query for every constant.
        String suggestionQuery = currentInput == null ? "" : currentInput.strip().toLowerCase(Locale.ROOT);
        Predicate<LeaderboardType> suggestionFilter = filter == null ? type -> true : filter;
        return Arrays.stream(values())
                .filter(LeaderboardType::isAvailable)
                .filter(suggestionFilter)
                .filter(type -> type.matchesSearch(suggestionQuery))
                .sorted((first, second) -> first.commandId().compareToIgnoreCase(second.commandId()))
                .toList();
    }

    /**
     * Expects a stripped, lowercase query. The whole commandId is tried as a prefix first, which
     * is the only way a query containing "_" can match, since tokens are split on underscores.
     * Otherwise any single word of the id, label or aliases may start with the query: "cap" misses
     * "shiny_captured" as a prefix but matches the token "captured".
     */
    private boolean matchesSearch(String query) {
        if (query.isEmpty() || commandId().startsWith(query)) {
            return true;
        }

        String searchable = commandId()
                + " "
                + displayName()
                + " "
                + searchAliases();

        // Splitting on runs of non-alphanumerics breaks "first_time_encounters First-Time
        // Encounters" into plain words, and keeps digits, so "100" matches the level-100 type. A
        // query with a space, such as "won b", can never match a single token.
        for (String token : searchable.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")) {
            if (!token.isEmpty() && token.startsWith(query)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Extra search words that appear in neither the id nor the label, reachable only through token
     * matching. An empty default adds no tokens, so those types match on id and label alone.
     */
    private String searchAliases() {
        return switch (this) {
            case POKEDEX_COMPLETION -> "dex species registered caught";
            case TOTAL_POKEMON_CAPTURED, SHINY_CAPTURED, ALPHA_POKEMON_CAPTURED -> "caught catches capture";
            case ALPHA_POKEMON_OWNED, UNIQUE_ALPHA_SPECIES_OWNED -> "alpha hunter";
            case LEGENDARY_ENCOUNTERS, SHINY_ENCOUNTERS, FIRST_TIME_ENCOUNTERS -> "encounter encountered seen discovery";
            case MOVE_DEX_COMPLETION, TOTAL_TMS_LEARNED -> "move moves tm technical machine learned";
            case LARGEST_POKEMON_OWNED, XS_POKEMON_OWNED, XL_POKEMON_OWNED -> "size sizes record biggest smallest";
            case BATTLES_LOST, BATTLE_FLEE_ATTEMPTS, BATTLES_FLED -> "battle combat defeat flee escaped";
            default -> "";
        };
    }
}
