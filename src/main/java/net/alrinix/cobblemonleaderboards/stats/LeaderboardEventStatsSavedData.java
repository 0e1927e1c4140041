/*
 * Keeps per-player event counters for the leaderboards in one saved-data object attached to the
 * overworld, and converts them to and from NBT. A caller gets the shared instance through
 * get(MinecraftServer), then looks up or creates a player's PlayerEventStats by UUID and calls its
 * increment, add or set-insert methods. Saving writes a "players" list in which each entry holds
 * the player's UUID and a nested stats compound built by toTag. Loading reverses this through
 * fromTag.
 */
package net.alrinix.cobblemonleaderboards.stats;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

public final class LeaderboardEventStatsSavedData extends SavedData {
    /**
     * Name under which the data storage keeps and finds this object, so changing it leaves
     * previously stored stats unread.
     */
    private static final String STORAGE_KEY = "cobblemon_leaderboards_event_stats";

    /**
     * Keyed by player UUID, and holds at most one stats object per player.
     */
    private final Map<UUID, PlayerEventStats> playerStats = new HashMap<>();

    /**
     * Returns the existing stats or inserts and returns a zeroed one, so the caller can mutate the
     * result directly and the change lives in this map.
     */
    public PlayerEventStats getOrCreate(UUID playerId) {
        return playerStats.computeIfAbsent(playerId, ignored -> new PlayerEventStats());
    }

    /**
     * Unlike getOrCreate, this returns null for a player with no recorded stats and never adds an
     * entry.
     */
    public PlayerEventStats get(UUID playerId) {
        return playerStats.get(playerId);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Each map entry becomes one compound of the form {uuid, stats}, which is the shape load
        // expects when reading the list back.
        ListTag players = new ListTag();
        for (Map.Entry<UUID, PlayerEventStats> entry : playerStats.entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.putUUID("uuid", entry.getKey());
            playerTag.put("stats", entry.getValue().toTag());
            players.add(playerTag);
        }

        tag.put("players", players);
        return tag;
    }

    /**
     * Builds a fresh instance from stored NBT, and the factory in get calls it when stored data
     * exists.
     */
    public static LeaderboardEventStatsSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        LeaderboardEventStatsSavedData data = new LeaderboardEventStatsSavedData();
        // Asking for compound-typed elements yields an empty list when the key is absent, so a tag
        // without players loads as an empty map.
        ListTag players = tag.getList("players", Tag.TAG_COMPOUND);

        for (int i = 0; i < players.size(); i++) {
            CompoundTag playerTag = players.getCompound(i);
            // Entries without a UUID cannot be keyed and are dropped instead of failing the whole
            // load.
            if (!playerTag.hasUUID("uuid")) {
                continue;
            }

            UUID uuid = playerTag.getUUID("uuid");
            // An absent "stats" compound reads as empty, so fromTag returns a player whose
            // counters are all zero.
            PlayerEventStats stats = PlayerEventStats.fromTag(playerTag.getCompound("stats"));
            // If two entries share a UUID, the later one replaces the earlier.
            data.playerStats.put(uuid, stats);
        }

        return data;
    }

    /**
     * Returns the single instance stored in the overworld's data storage, loading it through load
     * on first access or creating an empty one with the no-arg constructor when nothing is stored.
     */
    public static LeaderboardEventStatsSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        LeaderboardEventStatsSavedData::new,
                        LeaderboardEventStatsSavedData::load,
                        DataFixTypes.LEVEL
                ),
                STORAGE_KEY
        );
    }

    /**
     * Mutable counters for one player, plus two sets whose sizes serve as distinct-item counts.
     * Counters only grow, through increment or clamped add calls. The one exception is
     * currentWinStreak, which resetWinStreak clears.
     */
    public static final class PlayerEventStats {
        private long eggsHatched;
        private long totalPokemonCaptured;
        private long shinyCaptured;
        private long perfectIvPokemonBred;
        private long hiddenAbilityPokemonBred;
        private long shinyPokemonBred;
        private long pvpBattlesWon;
        private long trainerBattlesWon;
        private long wildBattlesWon;
        private long pokemonFainted;
        /**
         * Wins since the last resetWinStreak. It is saved, so a streak carries over between loads.
         */
        private long currentWinStreak;
        /**
         * Highest value currentWinStreak has reached, updated only inside incrementWinStreak and
         * never lowered by a reset.
         */
        private long bestWinStreak;
        private long legendaryEncounters;
        private long shinyEncounters;
        private long pokemonTraded;
        private long pokemonReleased;
        private long moveDexCompletion;
        private long totalTmsLearned;
        private long alphaPokemonCaptured;
        private long battlesLost;
        private long battleFleeAttempts;
        private long battlesFled;
        /**
         * Distinct encounter keys, so firstTimeEncounters counts each key once however often it is
         * added.
         */
        private final Set<String> firstEncounterKeys = new HashSet<>();
        /**
         * Distinct Pokémon UUIDs, so nicknaming the same Pokémon again does not raise
         * pokemonNicknamed.
         */
        private final Set<UUID> nicknamedPokemonIds = new HashSet<>();

        public long eggsHatched() {
            return eggsHatched;
        }

        public long totalPokemonCaptured() {
            return totalPokemonCaptured;
        }

        public long shinyCaptured() {
            return shinyCaptured;
        }

        public long perfectIvPokemonBred() {
            return perfectIvPokemonBred;
        }

        public long hiddenAbilityPokemonBred() {
            return hiddenAbilityPokemonBred;
        }

        public long shinyPokemonBred() {
            return shinyPokemonBred;
        }

        public long pvpBattlesWon() {
            return pvpBattlesWon;
        }

        public long trainerBattlesWon() {
            return trainerBattlesWon;
        }

        public long wildBattlesWon() {
            return wildBattlesWon;
        }

        /**
         * Derived on each call and not stored. For example, 2 PvP, 3 trainer and 5 wild wins give
         * 10.
         */
        public long battlesWon() {
            return pvpBattlesWon + trainerBattlesWon + wildBattlesWon;
        }

        public long pokemonFainted() {
            return pokemonFainted;
        }

        public long bestWinStreak() {
            return bestWinStreak;
        }

        public long legendaryEncounters() {
            return legendaryEncounters;
        }

        public long shinyEncounters() {
            return shinyEncounters;
        }

        /**
         * Counts the set's size rather than a separate counter, so it matches the number of unique
         * keys added.
         */
        public long firstTimeEncounters() {
            return firstEncounterKeys.size();
        }

        public long pokemonNicknamed() {
            return nicknamedPokemonIds.size();
        }

        public long pokemonTraded() {
            return pokemonTraded;
        }

        public long pokemonReleased() {
            return pokemonReleased;
        }

        public long moveDexCompletion() {
            return moveDexCompletion;
        }

        public long totalTmsLearned() {
            return totalTmsLearned;
        }

        public long alphaPokemonCaptured() {
            return alphaPokemonCaptured;
        }

        public long battlesLost() {
            return battlesLost;
        }

        public long battleFleeAttempts() {
            return battleFleeAttempts;
        }

        public long battlesFled() {
            return battlesFled;
        }

        public void incrementEggsHatched() {
            eggsHatched++;
        }

        /**
         * Negative amounts are clamped to zero, so this total can never decrease: adding -5 leaves
         * it unchanged, while adding 3 to 4 gives 7.
         */
        public void addTotalPokemonCaptured(long amount) {
            totalPokemonCaptured += Math.max(0L, amount);
        }

        public void addShinyCaptured(long amount) {
            shinyCaptured += Math.max(0L, amount);
        }

        public void incrementPerfectIvPokemonBred() {
            perfectIvPokemonBred++;
        }

        public void incrementHiddenAbilityPokemonBred() {
            hiddenAbilityPokemonBred++;
        }

        public void incrementShinyPokemonBred() {
            shinyPokemonBred++;
        }

        /**
         * Each of the three win kinds also advances the shared streak, so wins of any mix build
         * one streak.
         */
        public void incrementPvpBattlesWon() {
            pvpBattlesWon++;
            incrementWinStreak();
        }

        public void incrementTrainerBattlesWon() {
            trainerBattlesWon++;
            incrementWinStreak();
        }

        public void incrementWildBattlesWon() {
            wildBattlesWon++;
            incrementWinStreak();
        }

        public void incrementPokemonFainted() {
            pokemonFainted++;
        }

        public void incrementLegendaryEncounters() {
            legendaryEncounters++;
        }

        public void incrementShinyEncounters() {
            shinyEncounters++;
        }

        public void incrementPokemonTraded() {
            pokemonTraded++;
        }

        public void incrementPokemonReleased() {
            pokemonReleased++;
        }

        public void addMoveDexCompletion(long amount) {
            moveDexCompletion += Math.max(0L, amount);
        }

        public void addTotalTmsLearned(long amount) {
            totalTmsLearned += Math.max(0L, amount);
        }

        public void incrementAlphaPokemonCaptured() {
            alphaPokemonCaptured++;
        }

        public void incrementBattlesLost() {
            battlesLost++;
        }

        public void incrementBattleFleeAttempts() {
            battleFleeAttempts++;
        }

        public void incrementBattlesFled() {
            battlesFled++;
        }

        /**
         * Returns true only when the key was not already present, which lets callers react to a
         * genuine first encounter.
         */
        public boolean addFirstEncounterKey(String encounterKey) {
            return firstEncounterKeys.add(encounterKey);
        }

        /**
         * Returns false when this Pokémon UUID is already recorded.
         */
        public boolean addNicknamedPokemon(UUID pokemonId) {
            return nicknamedPokemonIds.add(pokemonId);
        }

        /**
         * Only the current streak is cleared. For example, winning three times, resetting, then
         * winning twice leaves current at 2 and best at 3.
         */
        public void resetWinStreak() {
            currentWinStreak = 0L;
        }

        /**
         * Keeps bestWinStreak as the running maximum. Going from a current of 3 with a best of 3
         * to a current of 4 raises best to 4, while a current of 2 with a best of 3 leaves best at
         * 3.
         */
        private void incrementWinStreak() {
            currentWinStreak++;
            if (currentWinStreak > bestWinStreak) {
                bestWinStreak = currentWinStreak;
            }
        }

        /**
         * Key names here must match those read in fromTag, since a renamed key would load as zero.
         */
        public CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.putLong("eggsHatched", eggsHatched);
            tag.putLong("totalPokemonCaptured", totalPokemonCaptured);
            tag.putLong("shinyCaptured", shinyCaptured);
            tag.putLong("perfectIvPokemonBred", perfectIvPokemonBred);
            tag.putLong("hiddenAbilityPokemonBred", hiddenAbilityPokemonBred);
            tag.putLong("shinyPokemonBred", shinyPokemonBred);
            tag.putLong("pvpBattlesWon", pvpBattlesWon);
            tag.putLong("trainerBattlesWon", trainerBattlesWon);
            tag.putLong("wildBattlesWon", wildBattlesWon);
            tag.putLong("pokemonFainted", pokemonFainted);
            tag.putLong("currentWinStreak", currentWinStreak);
            tag.putLong("bestWinStreak", bestWinStreak);
            tag.putLong("legendaryEncounters", legendaryEncounters);
            tag.putLong("shinyEncounters", shinyEncounters);
            tag.putLong("pokemonTraded", pokemonTraded);
            tag.putLong("pokemonReleased", pokemonReleased);
            tag.putLong("moveDexCompletion", moveDexCompletion);
            tag.putLong("totalTmsLearned", totalTmsLearned);
            tag.putLong("alphaPokemonCaptured", alphaPokemonCaptured);
            tag.putLong("battlesLost", battlesLost);
            tag.putLong("battleFleeAttempts", battleFleeAttempts);
            tag.putLong("battlesFled", battlesFled);

            // Each string is wrapped in a compound under "value" because fromTag reads this list
            // as compound elements.
            ListTag encounterKeys = new ListTag();
            for (String encounterKey : firstEncounterKeys) {
                CompoundTag entry = new CompoundTag();
                entry.putString("value", encounterKey);
                encounterKeys.add(entry);
            }
            tag.put("firstEncounterKeys", encounterKeys);

            ListTag nicknamedIds = new ListTag();
            for (UUID pokemonId : nicknamedPokemonIds) {
                CompoundTag entry = new CompoundTag();
                entry.putUUID("uuid", pokemonId);
                nicknamedIds.add(entry);
            }
            tag.put("nicknamedPokemonIds", nicknamedIds);
            return tag;
        }

        /**
         * Missing long keys read as zero and missing lists as empty, so tags written before a
         * counter existed still load, with that counter at zero.
         */
        public static PlayerEventStats fromTag(CompoundTag tag) {
            PlayerEventStats stats = new PlayerEventStats();
            stats.eggsHatched = tag.getLong("eggsHatched");
            stats.totalPokemonCaptured = tag.getLong("totalPokemonCaptured");
            stats.shinyCaptured = tag.getLong("shinyCaptured");
            stats.perfectIvPokemonBred = tag.getLong("perfectIvPokemonBred");
            stats.hiddenAbilityPokemonBred = tag.getLong("hiddenAbilityPokemonBred");
            stats.shinyPokemonBred = tag.getLong("shinyPokemonBred");
            stats.pvpBattlesWon = tag.getLong("pvpBattlesWon");
            stats.trainerBattlesWon = tag.getLong("trainerBattlesWon");
            stats.wildBattlesWon = tag.getLong("wildBattlesWon");
            stats.pokemonFainted = tag.getLong("pokemonFainted");
            // The current streak is restored along with the best, so the next win continues the
            // stored streak instead of starting from one.
            stats.currentWinStreak = tag.getLong("currentWinStreak");
            stats.bestWinStreak = tag.getLong("bestWinStreak");
            stats.legendaryEncounters = tag.getLong("legendaryEncounters");
            stats.shinyEncounters = tag.getLong("shinyEncounters");
            stats.pokemonTraded = tag.getLong("pokemonTraded");
            stats.pokemonReleased = tag.getLong("pokemonReleased");
            stats.moveDexCompletion = tag.getLong("moveDexCompletion");
            stats.totalTmsLearned = tag.getLong("totalTmsLearned");
            stats.alphaPokemonCaptured = tag.getLong("alphaPokemonCaptured");
            stats.battlesLost = tag.getLong("battlesLost");
            stats.battleFleeAttempts = tag.getLong("battleFleeAttempts");
            stats.battlesFled = tag.getLong("battlesFled");

            ListTag encounterKeys = tag.getList("firstEncounterKeys", Tag.TAG_COMPOUND);
            for (int i = 0; i < encounterKeys.size(); i++) {
                CompoundTag entry = encounterKeys.getCompound(i);
                // Entries without a "value" key are skipped, and because the target is a set,
                // duplicate stored strings collapse into one.
                if (entry.contains("value")) {
                    stats.firstEncounterKeys.add(entry.getString("value"));
                }
            }

            ListTag nicknamedIds = tag.getList("nicknamedPokemonIds", Tag.TAG_COMPOUND);
            for (int i = 0; i < nicknamedIds.size(); i++) {
                CompoundTag entry = nicknamedIds.getCompound(i);
                // Entries lacking a UUID are ignored, and repeated UUIDs are stored only once.
                if (entry.hasUUID("uuid")) {
                    stats.nicknamedPokemonIds.add(entry.getUUID("uuid"));
                }
            }

            return stats;
        }

    }
}
