/*
 * Computes one numeric leaderboard value per player and leaderboard type from Cobblemon player
 * data, party and PC storage, vanilla per-player statistics and saved event counters. getValue
 * dispatches on the type; many types share one pass over storage or over the Pokédex, so those
 * passes build snapshot records holding every related figure at once. A caller refreshing many
 * types can pass a RefreshContext, which caches those snapshots and the event stats per player
 * UUID so each player is scanned once per refresh. Without a context, every call recomputes from
 * scratch. The three Cobbledollars types always yield 0 here.
 */
package net.alrinix.cobblemonleaderboards.stats;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.abilities.PotentialAbility;
import com.cobblemon.mod.common.api.pokedex.AbstractPokedexManager;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.api.pokedex.SpeciesDexRecord;
import com.cobblemon.mod.common.api.pokedex.entry.DexEntries;
import com.cobblemon.mod.common.api.pokedex.entry.PokedexEntry;
import com.cobblemon.mod.common.api.pokedex.entry.PokedexForm;
import com.cobblemon.mod.common.api.stats.CobblemonStats;
import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.api.storage.player.GeneralPlayerData;
import com.cobblemon.mod.common.api.tms.TMMoveManager;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.PokemonSizeCategory;
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.level.storage.LevelResource;

public final class CobblemonLeaderboardStats {
    /**
     * Matched as lowercase substrings of aspect and form strings, so any longer aspect containing
     * one of these words also counts as regional.
     */
    private static final Set<String> REGIONAL_KEYWORDS = Set.of("alolan", "galarian", "hisuian", "paldean");
    /**
     * Compared only against the lowercased path of a species resource location, so the namespace
     * is ignored when counting paradox species.
     */
    private static final Set<String> PARADOX_SPECIES = Set.of(
            "greattusk", "screamtail", "brutebonnet", "fluttermane", "slitherwing", "sandyshocks", "roaringmoon", "walkingwake", "ragingbolt", "gougingfire",
            "irontreads", "ironbundle", "ironhands", "ironjugulis", "ironmoth", "ironthorns", "ironvaliant", "ironleaves", "ironboulder", "ironcrown"
    );

    private CobblemonLeaderboardStats() {
    }

    /**
     * Uncached overload: each snapshot-backed type triggers a full storage or Pokédex scan for
     * this single value.
     */
    public static long getValue(MinecraftServer server, UUID playerUuid, LeaderboardType type) {
        return getValue(server, playerUuid, type, null);
    }

    /**
     * The switch expression has no default, so it must list every LeaderboardType constant; adding
     * a constant requires a case here. A null context disables caching.
     */
    public static long getValue(MinecraftServer server, UUID playerUuid, LeaderboardType type, RefreshContext context) {
        return switch (type) {
            // Counts entries in the TM data's learned-TM collection, a different source from
            // TOTAL_TMS_LEARNED, which reads an advancement counter.
            case MOVE_DEX_COMPLETION -> getMoveDexCount(playerUuid);
            // These types read a vanilla custom statistic keyed by the Cobblemon stat's resource
            // location, live for online players and from the stats file otherwise.
            case TOTAL_POKEMON_CAPTURED -> getCobblemonCustomStat(server, playerUuid, CobblemonStats.CAPTURED.getResourceLocation());
            case BATTLES_WON -> getCobblemonCustomStat(server, playerUuid, CobblemonStats.BATTLES_WON.getResourceLocation());
            case BATTLES_LOST -> getEventStats(server, playerUuid, context).battlesLost();
            case BATTLE_FLEE_ATTEMPTS -> getEventStats(server, playerUuid, context).battleFleeAttempts();
            case BATTLES_FLED -> getEventStats(server, playerUuid, context).battlesFled();
            case TOTAL_SHINY_POKEMON_OWNED -> getOwnedSnapshot(server, playerUuid, context).shinyCount();
            case SHINY_CAPTURED -> getCobblemonCustomStat(server, playerUuid, CobblemonStats.SHINIES_CAPTURED.getResourceLocation());
            case EGGS_HATCHED -> getCobblemonCustomStat(server, playerUuid, CobblemonStats.EGGS_HATCHED.getResourceLocation());
            case LEGENDARY_ENCOUNTERS -> getEventStats(server, playerUuid, context).legendaryEncounters();
            case SHINY_ENCOUNTERS -> getEventStats(server, playerUuid, context).shinyEncounters();
            case COBBLEDOLLARS_BALANCE_CURRENT,
                 COBBLEDOLLARS_BALANCE_ALL_TIME_PEAK,
                 COBBLEDOLLARS_BALANCE_MAX_ALL_TIME -> 0L;
            case TOTAL_TMS_LEARNED -> getTotalTmsLearned(playerUuid);
            case TOTAL_LEVEL_100_POKEMON_OWNED -> getOwnedSnapshot(server, playerUuid, context).level100Count();
            case HIGHEST_LEVEL_POKEMON_OWNED -> getOwnedSnapshot(server, playerUuid, context).highestLevel();
            case TOTAL_POKEMON_OWNED -> getOwnedSnapshot(server, playerUuid, context).totalCount();
            case POKEDEX_COMPLETION -> getPokedexSnapshot(playerUuid, context).completionCount();
            case UNIQUE_FORMS_COLLECTED -> getPokedexSnapshot(playerUuid, context).uniqueFormsCollected();
            case SHINY_FORMS_REGISTERED -> getPokedexSnapshot(playerUuid, context).shinyFormsRegistered();
            case REGIONAL_FORMS_COLLECTED -> getPokedexSnapshot(playerUuid, context).regionalFormsCollected();
            case PARADOX_POKEMON_COLLECTED -> getPokedexSnapshot(playerUuid, context).paradoxPokemonCollected();
            case HIGHEST_IV_TOTAL_POKEMON_OWNED -> getOwnedSnapshot(server, playerUuid, context).highestIvTotal();
            // Fixed-point value in hundredths: an IV total of 186 gives 186 * 100 / 6 = 3100,
            // meaning 31.00.
            case HIGHEST_IV_AVERAGE_POKEMON_OWNED -> getOwnedSnapshot(server, playerUuid, context).highestIvAverageHundredths();
            case PERFECT_IV_POKEMON_BRED -> getEventStats(server, playerUuid, context).perfectIvPokemonBred();
            // Fixed-point value in thousandths of the effective scale, e.g. 1.25 becomes 1250.
            case LARGEST_POKEMON_OWNED -> getOwnedSnapshot(server, playerUuid, context).largestEffectiveScaleThousandths();
            case XS_POKEMON_OWNED -> getOwnedSnapshot(server, playerUuid, context).xsCount();
            case XL_POKEMON_OWNED -> getOwnedSnapshot(server, playerUuid, context).xlCount();
            case LEGENDARY_POKEMON_OWNED -> getOwnedSnapshot(server, playerUuid, context).legendaryCount();
            case MYTHICAL_POKEMON_OWNED -> getOwnedSnapshot(server, playerUuid, context).mythicalCount();
            case ULTRA_BEAST_POKEMON_OWNED -> getOwnedSnapshot(server, playerUuid, context).ultraBeastCount();
            case POKEMON_NICKNAMED -> getEventStats(server, playerUuid, context).pokemonNicknamed();
            case POKEMON_TRADED -> getEventStats(server, playerUuid, context).pokemonTraded();
            case POKEMON_RELEASED -> getEventStats(server, playerUuid, context).pokemonReleased();
            case ALPHA_POKEMON_CAPTURED -> getAlphaPokemonCaptured(playerUuid);
            case ALPHA_POKEMON_OWNED -> getOwnedSnapshot(server, playerUuid, context).alphaCount();
            case UNIQUE_ALPHA_SPECIES_OWNED -> getOwnedSnapshot(server, playerUuid, context).uniqueAlphaSpeciesCount();
            case PVP_BATTLES_WON -> getEventStats(server, playerUuid, context).pvpBattlesWon();
            case TRAINER_BATTLES_WON -> getEventStats(server, playerUuid, context).trainerBattlesWon();
            case BEST_WIN_STREAK -> getEventStats(server, playerUuid, context).bestWinStreak();
            case WILD_BATTLES_WON -> getEventStats(server, playerUuid, context).wildBattlesWon();
            case POKEMON_FAINTED -> getEventStats(server, playerUuid, context).pokemonFainted();
            case FIRST_TIME_ENCOUNTERS -> getEventStats(server, playerUuid, context).firstTimeEncounters();
            case HIDDEN_ABILITY_POKEMON_BRED -> getEventStats(server, playerUuid, context).hiddenAbilityPokemonBred();
            case SHINY_POKEMON_BRED -> getEventStats(server, playerUuid, context).shinyPokemonBred();
        };
    }

    private static long getMoveDexCount(UUID playerUuid) {
        TMMoveManager manager = Cobblemon.INSTANCE.getPlayerDataManager().getTMData(playerUuid);
        // Returns 0 when either the TM data or its learned collection is null.
        return manager != null && manager.getLearnedTMs() != null ? manager.getLearnedTMs().size() : 0;
    }

    /**
     * Negative stored counts are clamped to 0; missing player or advancement data also yields 0.
     */
    private static long getTotalTmsLearned(UUID playerUuid) {
        GeneralPlayerData data = Cobblemon.INSTANCE.getPlayerDataManager().getGenericData(playerUuid);
        return data != null && data.getAdvancementData() != null
                ? Math.max(0, data.getAdvancementData().getTotalTMLearnedCount())
                : 0;
    }

    private static long getAlphaPokemonCaptured(UUID playerUuid) {
        GeneralPlayerData data = Cobblemon.INSTANCE.getPlayerDataManager().getGenericData(playerUuid);
        return data != null && data.getAdvancementData() != null
                ? Math.max(0, data.getAdvancementData().getTotalAlphaCaptureCount())
                : 0;
    }

    /**
     * May return null; callers check before use.
     */
    private static AbstractPokedexManager getPokedexManager(UUID playerUuid) {
        return Cobblemon.INSTANCE.getPlayerDataManager().getPokedexData(playerUuid);
    }

    /**
     * The first snapshot computed for a UUID is reused for the context's whole lifetime, so
     * Pokédex changes during the same refresh are not seen.
     */
    private static PokedexSnapshot getPokedexSnapshot(UUID playerUuid, RefreshContext context) {
        if (context != null) {
            return context.pokedexSnapshots.computeIfAbsent(playerUuid, CobblemonLeaderboardStats::computePokedexSnapshot);
        }
        return computePokedexSnapshot(playerUuid);
    }

    /**
     * Builds all five Pokédex figures in three passes: species records for completion, every
     * registered dex entry for forms, and species records again for paradox species.
     */
    private static PokedexSnapshot computePokedexSnapshot(UUID playerUuid) {
        AbstractPokedexManager manager = Cobblemon.INSTANCE.getPlayerDataManager().getPokedexData(playerUuid);
        if (manager == null) {
            return PokedexSnapshot.EMPTY;
        }

        long completion = 0L;
        // A species counts toward completion only when its record reaches at least OWNED progress;
        // null records are skipped.
        for (SpeciesDexRecord record : manager.getSpeciesRecords().values()) {
            if (record != null && record.hasAtLeast(PokedexEntryProgress.OWNED)) {
                completion++;
            }
        }

        long uniqueForms = 0L;
        long shinyForms = 0L;
        long regionalForms = 0L;

        // Iterates every dex entry known to the game, not only the player's records, asking the
        // manager which forms of each were caught.
        for (PokedexEntry entry : DexEntries.INSTANCE.getEntries().values()) {
            List<PokedexForm> caughtForms = manager.getCaughtForms(entry);
            uniqueForms += caughtForms.size();

            // Every form of the entry is checked, caught or not, so a form counts as
            // shiny-registered as soon as any shiny state has been seen for it.
            for (PokedexForm form : entry.getForms()) {
                if (!manager.getSeenShinyStates(entry, form).isEmpty()) {
                    shinyForms++;
                }
            }

            // Regional forms are counted only among caught forms.
            for (PokedexForm form : caughtForms) {
                if (isRegionalForm(entry, form)) {
                    regionalForms++;
                }
            }
        }

        long paradoxCollected = 0L;
        for (Map.Entry<ResourceLocation, SpeciesDexRecord> entry : manager.getSpeciesRecords().entrySet()) {
            // Requires OWNED progress and a path in PARADOX_SPECIES; e.g. a key whose path is
            // "ironmoth" counts whatever its namespace.
            if (entry.getValue() != null && entry.getValue().hasAtLeast(PokedexEntryProgress.OWNED) && entry.getKey() != null
                    && PARADOX_SPECIES.contains(entry.getKey().getPath().toLowerCase(Locale.ROOT))) {
                paradoxCollected++;
            }
        }

        return new PokedexSnapshot(Math.max(0, completion), uniqueForms, shinyForms, regionalForms, paradoxCollected);
    }

    /**
     * Returns full "namespace:path" strings of owned species as an immutable copy; an absent
     * Pokédex gives an empty immutable set.
     */
    public static Set<String> getOwnedPokedexSpecies(UUID playerUuid) {
        AbstractPokedexManager manager = getPokedexManager(playerUuid);
        if (manager == null) {
            return Set.of();
        }

        HashSet<String> owned = new HashSet<>();
        for (Map.Entry<ResourceLocation, SpeciesDexRecord> entry : manager.getSpeciesRecords().entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null && entry.getValue().hasAtLeast(PokedexEntryProgress.OWNED)) {
                owned.add(entry.getKey().toString());
            }
        }
        return Set.copyOf(owned);
    }

    private static OwnedPokemonSnapshot getOwnedSnapshot(MinecraftServer server, UUID playerUuid, RefreshContext context) {
        if (context != null) {
            // The lambda ignores the map key and captures server and playerUuid, since computing
            // the snapshot needs the server too.
            return context.ownedSnapshots.computeIfAbsent(playerUuid, ignored -> computeOwnedSnapshot(server, playerUuid));
        }
        return computeOwnedSnapshot(server, playerUuid);
    }

    /**
     * Party is scanned before PC with one shared UUID set, so a Pokémon present in both is counted
     * once. A null storage manager or server yields the all-zero snapshot.
     */
    private static OwnedPokemonSnapshot computeOwnedSnapshot(MinecraftServer server, UUID playerUuid) {
        PokemonStoreManager storageManager = Cobblemon.INSTANCE.getStorage();
        if (storageManager == null || server == null) {
            return OwnedPokemonSnapshot.EMPTY;
        }

        Set<UUID> seen = new HashSet<>();
        OwnedPokemonSnapshot.Mutable mutable = new OwnedPokemonSnapshot.Mutable();
        scanStore(storageManager.getParty(playerUuid, server.registryAccess()), seen, mutable);
        scanStore(storageManager.getPC(playerUuid, server.registryAccess()), seen, mutable);
        return mutable.freeze();
    }

    /**
     * Skips null stores, entries that are not Pokemon, Pokémon with a null UUID, and any UUID
     * already seen, so duplicates never inflate counts.
     */
    private static void scanStore(PokemonStore<?> store, Set<UUID> seen, OwnedPokemonSnapshot.Mutable snapshot) {
        if (store == null) {
            return;
        }

        for (Object entry : store) {
            if (!(entry instanceof Pokemon pokemon)) {
                continue;
            }
            // seen.add returns false for a UUID already recorded, which is what rejects the
            // duplicate.
            if (pokemon == null || pokemon.getUuid() == null || !seen.add(pokemon.getUuid())) {
                continue;
            }

            snapshot.totalCount++;
            if (pokemon.getShiny()) {
                snapshot.shinyCount++;
            }
            // Any level of 100 or more counts.
            if (pokemon.getLevel() >= 100) {
                snapshot.level100Count++;
            }
            snapshot.highestLevel = Math.max(snapshot.highestLevel, pokemon.getLevel());
            // Highest total and highest average both derive from the same IV total, so they always
            // describe the same best Pokémon; integer division truncates, e.g. a total of 100
            // gives 1666, meaning 16.66.
            snapshot.highestIvTotal = Math.max(snapshot.highestIvTotal, pokemon.getIvs().total());
            snapshot.highestIvAverageHundredths = Math.max(
                    snapshot.highestIvAverageHundredths,
                    pokemon.getIvs().total() * 100L / 6L
            );
            if (pokemon.isLegendary()) {
                snapshot.legendaryCount++;
            }
            if (pokemon.isMythical()) {
                snapshot.mythicalCount++;
            }
            if (pokemon.isUltraBeast()) {
                snapshot.ultraBeastCount++;
            }
            // Alpha status comes from the event handler's mark check. An alpha whose species or
            // identifier is null still counts in alphaCount but adds nothing to the unique-species
            // set.
            if (LeaderboardEventHandler.hasAlphaMark(pokemon)) {
                snapshot.alphaCount++;
                if (pokemon.getSpecies() != null && pokemon.getSpecies().getResourceIdentifier() != null) {
                    snapshot.uniqueAlphaSpecies.add(pokemon.getSpecies().getResourceIdentifier().toString());
                }
            }
            // Non-finite or non-positive scales are ignored, so a broken value cannot become the
            // largest; Math.round on a float rounds to the nearest thousandth.
            float effectiveScale = pokemon.getEffectiveScale();
            if (Float.isFinite(effectiveScale) && effectiveScale > 0.0f) {
                snapshot.largestEffectiveScaleThousandths = Math.max(
                        snapshot.largestEffectiveScaleThousandths,
                        Math.round(effectiveScale * 1000.0f)
                );
            }
            // XS and XL are exclusive; other size categories add to neither count.
            if (pokemon.getSizeCategory() == PokemonSizeCategory.XS) {
                snapshot.xsCount++;
            } else if (pokemon.getSizeCategory() == PokemonSizeCategory.XL) {
                snapshot.xlCount++;
            }
        }
    }

    private static LeaderboardEventStatsSavedData.PlayerEventStats getEventStats(MinecraftServer server, UUID playerUuid, RefreshContext context) {
        if (context != null) {
            // Caches per UUID for the context's lifetime, including the fresh default object
            // returned when the player has no saved record.
            return context.eventStats.computeIfAbsent(playerUuid, ignored -> loadEventStats(server, playerUuid));
        }
        return loadEventStats(server, playerUuid);
    }

    private static LeaderboardEventStatsSavedData.PlayerEventStats loadEventStats(MinecraftServer server, UUID playerUuid) {
        // A null server or UUID returns a new all-zero stats object instead of touching saved
        // data.
        if (server == null || playerUuid == null) {
            return new LeaderboardEventStatsSavedData.PlayerEventStats();
        }

        LeaderboardEventStatsSavedData.PlayerEventStats stats = LeaderboardEventStatsSavedData.get(server).get(playerUuid);
        // A missing record yields a new default object; this method does not put it into the saved
        // data.
        return stats == null ? new LeaderboardEventStatsSavedData.PlayerEventStats() : stats;
    }

    /**
     * Entry-level display and condition aspects are checked first, so a matching entry marks every
     * one of its forms as regional; then the form's unlock forms and display form. The first match
     * returns true.
     */
    private static boolean isRegionalForm(PokedexEntry entry, PokedexForm form) {
        for (String aspect : entry.getDisplayAspects()) {
            if (isRegionalKeyword(aspect)) {
                return true;
            }
        }
        for (String aspect : entry.getConditionAspects()) {
            if (isRegionalKeyword(aspect)) {
                return true;
            }
        }
        for (String unlockForm : form.getUnlockForms()) {
            if (isRegionalKeyword(unlockForm)) {
                return true;
            }
        }
        return isRegionalKeyword(form.getDisplayForm());
    }

    /**
     * Null or blank values never match; matching is a case-insensitive substring test against each
     * regional keyword.
     */
    private static boolean isRegionalKeyword(String value) {
        if (value == null || value.isBlank()) {
            return false;
        }
        String lower = value.toLowerCase(Locale.ROOT);
        for (String keyword : REGIONAL_KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the Pokémon's current ability has the same template name as a HiddenAbility
     * listed on its current form; a null ability, form or ability list gives false.
     */
    static boolean isHiddenAbilityPokemon(Pokemon pokemon) {
        if (pokemon == null || pokemon.getAbility() == null) {
            return false;
        }

        FormData formData = pokemon.getForm();
        if (formData == null || formData.getAbilities() == null) {
            return false;
        }

        String abilityName = pokemon.getAbility().getTemplate().getName();
        for (PotentialAbility potentialAbility : formData.getAbilities()) {
            if (potentialAbility instanceof HiddenAbility
                    && potentialAbility.getTemplate().getName().equals(abilityName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Requires a non-null server. An online player's live stat counter is read directly; otherwise
     * the value comes from the player's saved stats JSON.
     */
    private static long getCobblemonCustomStat(MinecraftServer server, UUID playerUuid, ResourceLocation statId) {
        ServerPlayer online = server.getPlayerList().getPlayer(playerUuid);
        if (online != null) {
            Stat<ResourceLocation> statistic = Stats.CUSTOM.get(statId);
            return online.getStats().getValue(statistic);
        }

        // Saved stats sit in the world's player stats directory as "<uuid>.json"; a missing file
        // means the stat was never recorded, so 0.
        Path statsFile = server.getWorldPath(LevelResource.PLAYER_STATS_DIR).resolve(playerUuid.toString() + ".json");
        if (!Files.exists(statsFile)) {
            return 0L;
        }

        try {
            String json = Files.readString(statsFile);
            return JsonStatExtractor.extractCustomStat(json, statId);
        } catch (Exception ignored) {
            return 0L;
        }
    }

    /**
     * Per-refresh cache with one map per data source, keyed by player UUID; the maps are plain
     * HashMaps with no locking, and a context is never cleared, so a new one is needed to see
     * fresh data.
     */
    public static final class RefreshContext {
        private final Map<UUID, OwnedPokemonSnapshot> ownedSnapshots = new HashMap<>();
        private final Map<UUID, PokedexSnapshot> pokedexSnapshots = new HashMap<>();
        private final Map<UUID, LeaderboardEventStatsSavedData.PlayerEventStats> eventStats = new HashMap<>();
    }

    /**
     * Holds every Pokédex-derived figure from one computation so several leaderboard types can
     * share it.
     */
    private record PokedexSnapshot(
            long completionCount,
            long uniqueFormsCollected,
            long shinyFormsRegistered,
            long regionalFormsCollected,
            long paradoxPokemonCollected
    ) {
        /**
         * Returned when the player has no Pokédex data.
         */
        private static final PokedexSnapshot EMPTY = new PokedexSnapshot(0L, 0L, 0L, 0L, 0L);
    }

    /**
     * Holds every storage-derived figure from one party and PC scan; the IV average and scale
     * fields are fixed-point in hundredths and thousandths.
     */
    private record OwnedPokemonSnapshot(
            long totalCount,
            long shinyCount,
            long level100Count,
            long highestLevel,
            long highestIvTotal,
            long highestIvAverageHundredths,
            long legendaryCount,
            long mythicalCount,
            long ultraBeastCount,
            long alphaCount,
            long largestEffectiveScaleThousandths,
            long xsCount,
            long xlCount,
            long uniqueAlphaSpeciesCount
    ) {
        /**
         * Returned when storage or the server is unavailable.
         */
        private static final OwnedPokemonSnapshot EMPTY = new OwnedPokemonSnapshot(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L);

        /**
         * Accumulator filled in place by scanStore; counters only grow and maxima only rise, all
         * starting at 0.
         */
        private static final class Mutable {
            private long totalCount;
            private long shinyCount;
            private long level100Count;
            private long highestLevel;
            private long highestIvTotal;
            private long highestIvAverageHundredths;
            private long legendaryCount;
            private long mythicalCount;
            private long ultraBeastCount;
            private long alphaCount;
            private long largestEffectiveScaleThousandths;
            private long xsCount;
            private long xlCount;
            private final Set<String> uniqueAlphaSpecies = new HashSet<>();

            /**
             * Collapses the alpha species set to its size, so the finished snapshot keeps only the
             * count of distinct identifiers.
             */
            private OwnedPokemonSnapshot freeze() {
                return new OwnedPokemonSnapshot(
                        totalCount,
                        shinyCount,
                        level100Count,
                        highestLevel,
                        highestIvTotal,
                        highestIvAverageHundredths,
                        legendaryCount,
                        mythicalCount,
                        ultraBeastCount,
                        alphaCount,
                        largestEffectiveScaleThousandths,
                        xsCount,
                        xlCount,
                        uniqueAlphaSpecies.size()
                );
            }
        }
    }
}
