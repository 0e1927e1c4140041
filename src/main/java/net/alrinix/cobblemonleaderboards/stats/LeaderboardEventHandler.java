/*
 * Listens to Cobblemon gameplay events and turns each one into per-player counters for
 * leaderboards. Each handler filters its event, then writes the same change twice: once into the
 * world's LeaderboardEventStatsSavedData through withStats, and once through
 * EventLeaderboardService.recordStat under the matching LeaderboardType, passing the same mutation
 * as a method reference or lambda. Pokédex ownership is also forwarded to NetworkDatabaseService.
 * Handlers whose event has no player with a server fall back to currentServer, so setCurrentServer
 * must have been given a live server before those events are counted; register subscribes the
 * handlers only on its first call.
 */
package net.alrinix.cobblemonleaderboards.stats;

import com.cobblemon.mod.common.api.abilities.PotentialAbility;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleFleeAttemptEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokedexDataChangedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonNicknamedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonSeenEvent;
import com.cobblemon.mod.common.api.events.pokemon.TradeEvent;
import com.cobblemon.mod.common.api.events.storage.ReleasePokemonEvent;
import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility;

import java.util.UUID;
import java.util.function.Consumer;

import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;
import net.alrinix.cobblemonleaderboards.network.NetworkDatabaseService;
import net.alrinix.cobblemonleaderboards.service.EventLeaderboardService;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

public final class LeaderboardEventHandler {
    /**
     * Set before the first subscription so that later calls to register return at once instead of
     * attaching every handler again.
     */
    private static volatile boolean registered;
    /**
     * Server used by the seen, Pokédex, battle, flee and trade handlers, whose events don't hand
     * over a player's server; while it is null those handlers record nothing.
     */
    private static volatile MinecraftServer currentServer;

    private LeaderboardEventHandler() {
    }

    /**
     * Each subscription links one Cobblemon event to one private handler below; a handler that
     * isn't listed here never runs.
     */
    public static void register() {
        if (registered) {
            return;
        }

        registered = true;
        CobblemonEvents.POKEMON_SEEN.subscribe(LeaderboardEventHandler::onPokemonSeen);
        CobblemonEvents.POKEMON_CAPTURED.subscribe(LeaderboardEventHandler::onPokemonCaptured);
        CobblemonEvents.POKEDEX_DATA_CHANGED_POST.subscribe(LeaderboardEventHandler::onPokedexDataChanged);
        CobblemonEvents.HATCH_EGG_POST.subscribe(LeaderboardEventHandler::onEggHatched);
        CobblemonEvents.BATTLE_VICTORY.subscribe(LeaderboardEventHandler::onBattleVictory);
        CobblemonEvents.BATTLE_FAINTED.subscribe(LeaderboardEventHandler::onBattleFainted);
        CobblemonEvents.BATTLE_FLEE_ATTEMPT.subscribe(LeaderboardEventHandler::onBattleFleeAttempt);
        CobblemonEvents.BATTLE_FLED.subscribe(LeaderboardEventHandler::onBattleFled);
        CobblemonEvents.TRADE_EVENT_POST.subscribe(LeaderboardEventHandler::onTradeCompleted);
        CobblemonEvents.POKEMON_RELEASED_EVENT_POST.subscribe(LeaderboardEventHandler::onPokemonReleased);
        CobblemonEvents.POKEMON_NICKNAMED.subscribe(LeaderboardEventHandler::onPokemonNicknamed);
    }

    /**
     * Store the server that the currentServer-based handlers should write to; passing null turns
     * those handlers off again.
     */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }

    /**
     * Only wild, unowned Pokémon count. Legendary and shiny are checked separately, so a shiny
     * legendary raises both counters.
     */
    private static void onPokemonSeen(PokemonSeenEvent event) {
        Pokemon pokemon = event.getPokemon();
        if (!isWildEncounterPokemon(pokemon)) {
            return;
        }

        // withStats does its own null checks on server and player, so it runs before the guard
        // below that protects the service calls.
        withStats(currentServer, event.getPlayerId(), stats -> {
            if (pokemon.isLegendary()) {
                stats.incrementLegendaryEncounters();
            }

            if (pokemon.getShiny()) {
                stats.incrementShinyEncounters();
            }
        });

        if (currentServer == null || event.getPlayerId() == null) {
            return;
        }

        if (pokemon.isLegendary()) {
            EventLeaderboardService.get().recordStat(
                    currentServer,
                    LeaderboardType.LEGENDARY_ENCOUNTERS,
                    event.getPlayerId(),
                    LeaderboardEventStatsSavedData.PlayerEventStats::incrementLegendaryEncounters
            );
        }

        if (pokemon.getShiny()) {
            EventLeaderboardService.get().recordStat(
                    currentServer,
                    LeaderboardType.SHINY_ENCOUNTERS,
                    event.getPlayerId(),
                    LeaderboardEventStatsSavedData.PlayerEventStats::incrementShinyEncounters
            );
        }
    }

    /**
     * Only captures that hasAlphaMark accepts are counted; the server comes from the capturing
     * player, not from currentServer.
     */
    private static void onPokemonCaptured(PokemonCapturedEvent event) {
        if (event.getPlayer() == null || !hasAlphaMark(event.getPokemon())) {
            return;
        }

        MinecraftServer server = event.getPlayer().getServer();
        UUID playerId = event.getPlayer().getUUID();
        withStats(server, playerId, LeaderboardEventStatsSavedData.PlayerEventStats::incrementAlphaPokemonCaptured);
        EventLeaderboardService.get().recordStat(
                server,
                LeaderboardType.ALPHA_POKEMON_CAPTURED,
                playerId,
                LeaderboardEventStatsSavedData.PlayerEventStats::incrementAlphaPokemonCaptured
        );
    }

    /**
     * Two independent steps: any species reaching OWNED is sent to the network database, whether
     * or not it was wild; then wild data sources at any knowledge level except UNREGISTERED add a
     * first-encounter key.
     */
    private static void onPokedexDataChanged(PokedexDataChangedEvent.Post event) {
        if (event.getKnowledge() == PokedexEntryProgress.OWNED && currentServer != null && event.getPlayerUUID() != null) {
            // The species id may come from the dex record or the data source; when neither has
            // one, ownership is skipped but the encounter step still runs.
            String speciesId = getPokedexSpeciesId(event);
            if (speciesId != null) {
                NetworkDatabaseService.get().recordPokedexOwnership(currentServer, event.getPlayerUUID(), speciesId);
            }
        }

        if (event.getKnowledge() == PokedexEntryProgress.UNREGISTERED) {
            return;
        }

        // A missing data source gives a null Pokémon, which isWildEncounterPokemon rejects, ending
        // the handler.
        Pokemon pokemon = event.getDataSource() == null ? null : event.getDataSource().getPokemon();
        if (!isWildEncounterPokemon(pokemon)) {
            return;
        }

        // The key joins species id and form name, so two forms of one species give two different
        // keys.
        String encounterKey = buildEncounterKey(event);
        if (encounterKey == null || encounterKey.isEmpty()) {
            return;
        }

        // The lambda captures encounterKey, so the stats record and the leaderboard call receive
        // the same string.
        withStats(currentServer, event.getPlayerUUID(), stats -> stats.addFirstEncounterKey(encounterKey));
        if (currentServer != null && event.getPlayerUUID() != null) {
            EventLeaderboardService.get().recordStat(
                    currentServer,
                    LeaderboardType.FIRST_TIME_ENCOUNTERS,
                    event.getPlayerUUID(),
                    stats -> stats.addFirstEncounterKey(encounterKey)
            );
        }
    }

    /**
     * One hatch raises the egg counter and can also raise up to three bred counters (perfect IVs,
     * hidden ability, shiny), each tested on the hatched Pokémon.
     */
    private static void onEggHatched(HatchEggEvent.Post event) {
        if (event.getPlayer() == null) {
            return;
        }

        Pokemon pokemon = event.getPokemon();
        withStats(event.getPlayer().getServer(), event.getPlayer().getUUID(), stats -> {
            stats.incrementEggsHatched();

            // 186 = six IVs at the maximum of 31
            if (pokemon.getIvs().total() >= 186) {
                stats.incrementPerfectIvPokemonBred();
            }

            if (isHiddenAbilityPokemon(pokemon)) {
                stats.incrementHiddenAbilityPokemonBred();
            }

            if (pokemon.getShiny()) {
                stats.incrementShinyPokemonBred();
            }
        });

        // The service calls repeat the checks made inside the withStats lambda, so the saved data
        // and each leaderboard stay in step.
        EventLeaderboardService.get().recordStat(
                event.getPlayer().getServer(),
                LeaderboardType.EGGS_HATCHED,
                event.getPlayer().getUUID(),
                LeaderboardEventStatsSavedData.PlayerEventStats::incrementEggsHatched
        );

        if (pokemon.getIvs().total() >= 186) {
            EventLeaderboardService.get().recordStat(
                    event.getPlayer().getServer(),
                    LeaderboardType.PERFECT_IV_POKEMON_BRED,
                    event.getPlayer().getUUID(),
                    LeaderboardEventStatsSavedData.PlayerEventStats::incrementPerfectIvPokemonBred
            );
        }

        if (isHiddenAbilityPokemon(pokemon)) {
            EventLeaderboardService.get().recordStat(
                    event.getPlayer().getServer(),
                    LeaderboardType.HIDDEN_ABILITY_POKEMON_BRED,
                    event.getPlayer().getUUID(),
                    LeaderboardEventStatsSavedData.PlayerEventStats::incrementHiddenAbilityPokemonBred
            );
        }

        if (pokemon.getShiny()) {
            EventLeaderboardService.get().recordStat(
                    event.getPlayer().getServer(),
                    LeaderboardType.SHINY_POKEMON_BRED,
                    event.getPlayer().getUUID(),
                    LeaderboardEventStatsSavedData.PlayerEventStats::incrementShinyPokemonBred
            );
        }
    }

    /**
     * The battle kind chooses the WinType; a battle that is none of PvP, PvN or PvW credits no
     * winner, but its losers still have their streaks reset.
     */
    private static void onBattleVictory(BattleVictoryEvent event) {
        MinecraftServer server = currentServer;
        if (server == null) {
            return;
        }

        if (event.getBattle().isPvP()) {
            incrementWins(server, event.getWinners(), WinType.PVP);
        } else if (event.getBattle().isPvN()) {
            incrementWins(server, event.getWinners(), WinType.TRAINER);
        } else if (event.getBattle().isPvW()) {
            incrementWins(server, event.getWinners(), WinType.WILD);
        }

        resetStreaks(server, event.getLosers());
    }

    /**
     * Faints are charged to the owner of the original Pokémon, so fainted wild or unowned Pokémon
     * are ignored.
     */
    private static void onBattleFainted(BattleFaintedEvent event) {
        MinecraftServer server = currentServer;
        if (server == null) {
            return;
        }

        BattlePokemon killed = event.getKilled();
        if (killed == null) {
            return;
        }

        // getOriginalPokemon rather than any battle copy is used because it carries the ownership
        // data checked next.
        Pokemon pokemon = killed.getOriginalPokemon();
        if (pokemon == null || !pokemon.isPlayerOwned()) {
            return;
        }

        UUID ownerId = pokemon.getOwnerUUID();
        if (ownerId == null) {
            return;
        }

        withStats(server, ownerId, LeaderboardEventStatsSavedData.PlayerEventStats::incrementPokemonFainted);
        EventLeaderboardService.get().recordStat(
                server,
                LeaderboardType.POKEMON_FAINTED,
                ownerId,
                LeaderboardEventStatsSavedData.PlayerEventStats::incrementPokemonFainted
        );
    }

    /**
     * Every attempt is counted here, successful or not; completed escapes are counted separately
     * in onBattleFled.
     */
    private static void onBattleFleeAttempt(BattleFleeAttemptEvent event) {
        if (currentServer == null || event.getPlayer() == null) {
            return;
        }

        UUID playerId = event.getPlayer().getUuid();
        withStats(currentServer, playerId, LeaderboardEventStatsSavedData.PlayerEventStats::incrementBattleFleeAttempts);
        EventLeaderboardService.get().recordStat(
                currentServer,
                LeaderboardType.BATTLE_FLEE_ATTEMPTS,
                playerId,
                LeaderboardEventStatsSavedData.PlayerEventStats::incrementBattleFleeAttempts
        );
    }

    /**
     * Runs for flights that succeeded, so for the same player this counter is expected to be at
     * most the attempt count.
     */
    private static void onBattleFled(BattleFledEvent event) {
        if (currentServer == null || event.getPlayer() == null) {
            return;
        }

        UUID playerId = event.getPlayer().getUuid();
        withStats(currentServer, playerId, LeaderboardEventStatsSavedData.PlayerEventStats::incrementBattlesFled);
        EventLeaderboardService.get().recordStat(
                currentServer,
                LeaderboardType.BATTLES_FLED,
                playerId,
                LeaderboardEventStatsSavedData.PlayerEventStats::incrementBattlesFled
        );
    }

    /**
     * Each side present in the trade is credited one trade; a missing participant is skipped
     * without stopping the other.
     */
    private static void onTradeCompleted(TradeEvent.Post event) {
        MinecraftServer server = currentServer;
        if (server == null) {
            return;
        }

        if (event.getTradeParticipant1() != null) {
            withStats(server, event.getTradeParticipant1().getUuid(), LeaderboardEventStatsSavedData.PlayerEventStats::incrementPokemonTraded);
            EventLeaderboardService.get().recordStat(
                    server,
                    LeaderboardType.POKEMON_TRADED,
                    event.getTradeParticipant1().getUuid(),
                    LeaderboardEventStatsSavedData.PlayerEventStats::incrementPokemonTraded
            );
        }
        if (event.getTradeParticipant2() != null) {
            withStats(server, event.getTradeParticipant2().getUuid(), LeaderboardEventStatsSavedData.PlayerEventStats::incrementPokemonTraded);
            EventLeaderboardService.get().recordStat(
                    server,
                    LeaderboardType.POKEMON_TRADED,
                    event.getTradeParticipant2().getUuid(),
                    LeaderboardEventStatsSavedData.PlayerEventStats::incrementPokemonTraded
            );
        }
    }

    /**
     * One release adds one to the releasing player's counter, using that player's own server.
     */
    private static void onPokemonReleased(ReleasePokemonEvent.Post event) {
        if (event.getPlayer() == null) {
            return;
        }

        withStats(event.getPlayer().getServer(), event.getPlayer().getUUID(), LeaderboardEventStatsSavedData.PlayerEventStats::incrementPokemonReleased);
        EventLeaderboardService.get().recordStat(
                event.getPlayer().getServer(),
                LeaderboardType.POKEMON_RELEASED,
                event.getPlayer().getUUID(),
                LeaderboardEventStatsSavedData.PlayerEventStats::incrementPokemonReleased
        );
    }

    /**
     * Blank or missing nicknames are ignored. The stats receive the Pokémon's UUID rather than a
     * plain increment, so what is stored depends on addNicknamedPokemon.
     */
    private static void onPokemonNicknamed(PokemonNicknamedEvent event) {
        if (event.getPlayer() == null || event.getPokemon() == null) {
            return;
        }

        String nickname = event.getNicknameString();
        if (nickname == null || nickname.isBlank()) {
            return;
        }

        withStats(event.getPlayer().getServer(), event.getPlayer().getUUID(), stats -> stats.addNicknamedPokemon(event.getPokemon().getUuid()));
        EventLeaderboardService.get().recordStat(
                event.getPlayer().getServer(),
                LeaderboardType.POKEMON_NICKNAMED,
                event.getPlayer().getUUID(),
                stats -> stats.addNicknamedPokemon(event.getPokemon().getUuid())
        );
    }

    /**
     * For each player among the winners, applies the same win mutation to the saved data and to
     * the BATTLES_WON and BEST_WIN_STREAK boards, then records it on the board for that battle
     * kind. Non-player actors such as NPCs or wild Pokémon are skipped.
     */
    private static void incrementWins(MinecraftServer server, Iterable<? extends BattleActor> actors, WinType winType) {
        // Each winning player goes through four writes: the saved stats plus three recordStat
        // calls.
        for (BattleActor actor : actors) {
            if (actor == null || actor.getType() != ActorType.PLAYER) {
                continue;
            }

            UUID playerId = actor.getUuid();
            withStats(server, playerId, stats -> {
                switch (winType) {
                    case PVP -> stats.incrementPvpBattlesWon();
                    case TRAINER -> stats.incrementTrainerBattlesWon();
                    case WILD -> stats.incrementWildBattlesWon();
                }
            });
            EventLeaderboardService.get().recordStat(server, LeaderboardType.BATTLES_WON, playerId, stats -> {
                switch (winType) {
                    case PVP -> stats.incrementPvpBattlesWon();
                    case TRAINER -> stats.incrementTrainerBattlesWon();
                    case WILD -> stats.incrementWildBattlesWon();
                }
            });
            // The streak board gets a plain win increment; how a streak is derived from it is left
            // to the stats class and the service.
            EventLeaderboardService.get().recordStat(server, LeaderboardType.BEST_WIN_STREAK, playerId, stats -> {
                switch (winType) {
                    case PVP -> stats.incrementPvpBattlesWon();
                    case TRAINER -> stats.incrementTrainerBattlesWon();
                    case WILD -> stats.incrementWildBattlesWon();
                }
            });

            // Picks exactly one kind-specific board, e.g. a WILD win goes only to
            // WILD_BATTLES_WON.
            switch (winType) {
                case PVP -> EventLeaderboardService.get().recordStat(
                        server,
                        LeaderboardType.PVP_BATTLES_WON,
                        playerId,
                        LeaderboardEventStatsSavedData.PlayerEventStats::incrementPvpBattlesWon
                );
                case TRAINER -> EventLeaderboardService.get().recordStat(
                        server,
                        LeaderboardType.TRAINER_BATTLES_WON,
                        playerId,
                        LeaderboardEventStatsSavedData.PlayerEventStats::incrementTrainerBattlesWon
                );
                case WILD -> EventLeaderboardService.get().recordStat(
                        server,
                        LeaderboardType.WILD_BATTLES_WON,
                        playerId,
                        LeaderboardEventStatsSavedData.PlayerEventStats::incrementWildBattlesWon
                );
            }
        }
    }

    /**
     * Each losing player has the saved streak reset and a loss added, both in one withStats call;
     * the leaderboard side is told through recordBattleLoss rather than recordStat.
     */
    private static void resetStreaks(MinecraftServer server, Iterable<? extends BattleActor> actors) {
        for (BattleActor actor : actors) {
            if (actor == null || actor.getType() != ActorType.PLAYER) {
                continue;
            }

            withStats(server, actor.getUuid(), stats -> {
                stats.resetWinStreak();
                stats.incrementBattlesLost();
            });
            EventLeaderboardService.get().recordBattleLoss(server, actor.getUuid());
        }
    }

    /**
     * Returns true when the current ability's template name equals the name of any HiddenAbility
     * entry in the form's ability list. A name that matches only a regular ability gives false,
     * and any missing ability, form or ability list also gives false.
     */
    private static boolean isHiddenAbilityPokemon(Pokemon pokemon) {
        if (pokemon == null || pokemon.getAbility() == null) {
            return false;
        }

        FormData form = pokemon.getForm();
        if (form == null || form.getAbilities() == null) {
            return false;
        }

        String abilityName = pokemon.getAbility().getTemplate().getName();
        for (PotentialAbility potentialAbility : form.getAbilities()) {
            if (potentialAbility instanceof HiddenAbility && potentialAbility.getTemplate().getName().equals(abilityName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks three sources in order and returns at the first match: the alpha flag, then the
     * active mark, then every mark the Pokémon holds. A null Pokémon is never alpha.
     */
    public static boolean hasAlphaMark(Pokemon pokemon) {
        if (pokemon == null) {
            return false;
        }

        if (pokemon.isAlpha()) {
            return true;
        }

        if (isAlphaMark(pokemon.getActiveMark())) {
            return true;
        }

        for (Mark mark : pokemon.getMarks()) {
            if (isAlphaMark(mark)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only the identifier path is compared, so a mark with path mark_alpha matches whatever its
     * namespace is.
     */
    private static boolean isAlphaMark(Mark mark) {
        if (mark == null || mark.getIdentifier() == null) {
            return false;
        }

        return "mark_alpha".equals(mark.getIdentifier().getPath());
    }

    /**
     * All three must hold: flagged wild, not player-owned, and no owner UUID; a Pokémon failing
     * any one is treated as owned.
     */
    private static boolean isWildEncounterPokemon(Pokemon pokemon) {
        return pokemon != null
                && pokemon.isWild()
                && !pokemon.isPlayerOwned()
                && pokemon.getOwnerUUID() == null;
    }

    /**
     * Builds speciesId|formName from the apparent species and form, so the key follows what the
     * player saw. Returns null if the data source, species, form, species id or form name is
     * missing.
     */
    private static String buildEncounterKey(PokedexDataChangedEvent.Post event) {
        if (event.getDataSource() == null
                || event.getDataSource().getApparentSpecies() == null
                || event.getDataSource().getApparentForm() == null) {
            return null;
        }

        ResourceLocation speciesId = event.getDataSource().getApparentSpecies().getResourceIdentifier();
        String formName = event.getDataSource().getApparentForm().getName();
        if (speciesId == null || formName == null) {
            return null;
        }

        return speciesId + "|" + formName;
    }

    /**
     * Prefers the record's species dex id and falls back to the data source's apparent species;
     * returns null when neither gives an id.
     */
    private static String getPokedexSpeciesId(PokedexDataChangedEvent.Post event) {
        if (event.getRecord() != null && event.getRecord().getSpeciesDexRecord() != null && event.getRecord().getSpeciesDexRecord().getId() != null) {
            return event.getRecord().getSpeciesDexRecord().getId().toString();
        }
        if (event.getDataSource() != null && event.getDataSource().getApparentSpecies() != null) {
            ResourceLocation speciesId = event.getDataSource().getApparentSpecies().getResourceIdentifier();
            return speciesId == null ? null : speciesId.toString();
        }
        return null;
    }

    /**
     * Does nothing when the server, player or consumer is null. Otherwise applies the change to
     * the player's entry, which getOrCreate supplies even for a player seen for the first time,
     * then marks the data dirty so the change is saved with the world.
     */
    private static void withStats(MinecraftServer server, UUID playerId, Consumer<LeaderboardEventStatsSavedData.PlayerEventStats> consumer) {
        if (server == null || playerId == null || consumer == null) {
            return;
        }

        LeaderboardEventStatsSavedData data = LeaderboardEventStatsSavedData.get(server);
        consumer.accept(data.getOrCreate(playerId));
        data.setDirty();
    }

    /**
     * Tells incrementWins which win counter and which kind-specific board a victory belongs to.
     */
    private enum WinType {
        PVP,
        TRAINER,
        WILD
    }
}
