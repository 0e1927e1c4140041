/*
 * Tests the per-player counters that the mod keeps in `LeaderboardEventStatsSavedData`, which are
 * filled from Cobblemon's event bus. Each test builds battles, actors and Pokemon by hand, raises
 * the events directly, and then reads the counters with `stats`. Some tests restart the server
 * first to show that the counters are saved. The cases cover what counts once, what resets, and
 * what must not count: owned Pokemon, repeats and blank nicknames.
 */
package net.alrinix.cobblemonleaderboards.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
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
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokedex.scanner.PokedexEntityData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility;
import net.alrinix.cobblemonleaderboards.DisplayServerTest;
import net.alrinix.cobblemonleaderboards.stats.LeaderboardEventStatsSavedData.PlayerEventStats;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class EventCountersTest extends DisplayServerTest {
    private UUID steve;
    private UUID alex;

    /** Two players online; the first tick hands the handlers the server. */
    private ServerPlayer start() {
        run("join Steve 0 64 0");
        run("join Alex 3 64 0");
        tick(1);
        // The UUIDs are kept in fields because the counters are read by player id, even after a
        // restart.
        steve = launcher.player("Steve").getUUID();
        alex = launcher.player("Alex").getUUID();
        return launcher.player("Steve");
    }

    private static PlayerBattleActor player(UUID id) {
        return new PlayerBattleActor(id, List.of());
    }

    private static BattleActor other(ActorType type) {
        // This actor overrides only its type, so one helper gives NPC or wild opponents with a
        // random id.
        return new BattleActor(UUID.randomUUID(), List.of()) {
            @Override
            public ActorType getType() {
                return type;
            }
        };
    }

    private static PokemonBattle win(BattleActor winner, BattleActor loser) {
        // The battle is returned so that faint and flee events can refer to it.
        PokemonBattle battle = new PokemonBattle(new BattleSide(winner), new BattleSide(loser));
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(battle, List.of(winner), List.of(loser)));
        return battle;
    }

    private PlayerEventStats stats(UUID player) {
        return LeaderboardEventStatsSavedData.get(launcher.server()).getOrCreate(player);
    }

    private PlayerPartyStore party() {
        return Cobblemon.INSTANCE.getStorage().getParty(steve, null);
    }

    private static void seenInDex(UUID player, Pokemon pokemon, PokedexEntryProgress progress) {
        // Raises a Pokedex change for the player at the given progress level.
        CobblemonEvents.POKEDEX_DATA_CHANGED_POST.emit(new PokedexDataChangedEvent.Post(new PokedexEntityData(pokemon), progress, player, null));
    }

    @Test
    void cobblemonEventsUpdateCountersThatSurviveARestart() {
        ServerPlayer player = start();
        // Seeing a shiny legendary for the first time counts as a legendary, a shiny and a
        // first-time encounter, each once.
        Pokemon wild = pokemon("mewtwo", "legendary");
        wild.setShiny(true);
        CobblemonEvents.POKEMON_SEEN.emit(new PokemonSeenEvent(steve, wild));
        seenInDex(steve, wild, PokedexEntryProgress.SEEN);
        Pokemon alpha = pokemon("pichu");
        // An alpha mark on the captured Pokemon raises the alpha capture counter.
        alpha.setActiveMark(new Mark(id("mark_alpha")));
        CobblemonEvents.POKEMON_CAPTURED.emit(new PokemonCapturedEvent(alpha, player));
        Pokemon egg = pokemon("eevee");
        // The ability is first added to the species as a hidden ability, so the hatched Pokemon
        // has a hidden ability. Together with shininess and every IV at 31, the one hatch adds to
        // eggs hatched and to three bred counters.
        egg.getSpecies().getAbilities().add(new HiddenAbility(new AbilityTemplate("anticipation")));
        egg.setAbility(new AbilityTemplate("anticipation").create(false));
        egg.setShiny(true);
        for (Stats stat : Stats.values()) {
            egg.getIvs().set(stat, 31);
        }
        CobblemonEvents.HATCH_EGG_POST.emit(new HatchEggEvent.Post(player, egg));
        // The egg goes into Steve's party, so its later faint is credited to him as its owner.
        party().add(egg);
        // This is a PvP win for Steve, which also gives Alex one battle lost.
        PokemonBattle battle = win(player(steve), player(alex));
        CobblemonEvents.BATTLE_FAINTED.emit(new BattleFaintedEvent(battle, new BattlePokemon(egg)));
        CobblemonEvents.BATTLE_FLEE_ATTEMPT.emit(new BattleFleeAttemptEvent(battle, player(steve)));
        CobblemonEvents.BATTLE_FLED.emit(new BattleFledEvent(battle, player(steve)));
        // A trade counts once for each side, which is why Alex's traded counter is 1 too.
        CobblemonEvents.TRADE_EVENT_POST.emit(new TradeEvent.Post(() -> steve, egg, () -> alex, alpha));
        CobblemonEvents.POKEMON_NICKNAMED.emit(new PokemonNicknamedEvent(player, egg, Component.literal("Bud")));
        CobblemonEvents.POKEMON_RELEASED_EVENT_POST.emit(new ReleasePokemonEvent.Post(player, egg, party()));

        restart();
        PlayerEventStats s = stats(steve);
        // All fifteen counters must be exactly 1 after the restart.
        assertEquals(Collections.nCopies(15, 1L), List.of(s.legendaryEncounters(), s.shinyEncounters(), s.firstTimeEncounters(),
            s.alphaPokemonCaptured(), s.eggsHatched(), s.perfectIvPokemonBred(), s.hiddenAbilityPokemonBred(), s.shinyPokemonBred(),
            s.pvpBattlesWon(), s.pokemonFainted(), s.battleFleeAttempts(), s.battlesFled(), s.pokemonTraded(), s.pokemonNicknamed(),
            s.pokemonReleased()));
        assertEquals(List.of(1L, 1L), List.of(stats(alex).battlesLost(), stats(alex).pokemonTraded()));
    }

    @Test
    void winStreakKeepsItsBestAndALossResetsIt() {
        start();
        // Steve wins twice, loses to a wild Pokemon, then wins once, so his streak is 1 at the
        // restart. The two PvP wins afterwards raise it to 3, which shows the streak itself
        // survives the restart.
        win(player(steve), player(alex));
        win(player(steve), other(ActorType.NPC));
        win(other(ActorType.WILD), player(steve));
        win(player(steve), other(ActorType.WILD));
        restart();
        tick(1);
        win(player(steve), player(alex));
        win(player(steve), player(alex));

        PlayerEventStats s = stats(steve);
        // There are three PvP wins, one NPC trainer win and one wild win. The best streak, 3,
        // beats the earlier run of 2.
        assertEquals(List.of(3L, 1L, 1L, 1L, 3L), List.of(s.pvpBattlesWon(), s.trainerBattlesWon(), s.wildBattlesWon(), s.battlesLost(), s.bestWinStreak()));
        // Alex lost all three PvP battles and never won, so his best streak is 0.
        assertEquals(List.of(3L, 0L), List.of(stats(alex).battlesLost(), stats(alex).bestWinStreak()));
    }

    @Test
    void repeatsOwnedPokemonAndBlankNamesDoNotCount() {
        ServerPlayer player = start();
        Pokemon mine = pokemon("mewtwo", "legendary");
        // Because mewtwo is in Steve's party, seeing it again counts as neither a legendary nor a
        // first-time encounter.
        party().add(mine);
        CobblemonEvents.POKEMON_SEEN.emit(new PokemonSeenEvent(steve, mine));
        seenInDex(steve, mine, PokedexEntryProgress.SEEN);
        Pokemon wild = pokemon("eevee");
        // Only eevee's first SEEN counts as a first-time encounter. Moving it on to OWNED, and
        // marking pichu UNREGISTERED, add nothing.
        seenInDex(steve, wild, PokedexEntryProgress.SEEN);
        seenInDex(steve, wild, PokedexEntryProgress.OWNED);
        seenInDex(steve, pokemon("pichu"), PokedexEntryProgress.UNREGISTERED);
        CobblemonEvents.POKEMON_CAPTURED.emit(new PokemonCapturedEvent(wild, player));
        // Renaming the same Pokemon twice counts once, and the blank name does not count at all.
        for (String name : List.of("Bud", "Buddy", " ")) {
            CobblemonEvents.POKEMON_NICKNAMED.emit(new PokemonNicknamedEvent(player, mine, Component.literal(name)));
        }
        // Alex wins against a wild Pokemon. The wild eevee fainting counts for nobody, and the
        // faint of Steve's party member counts for Steve, not for Alex who fought.
        PokemonBattle battle = win(player(alex), other(ActorType.WILD));
        CobblemonEvents.BATTLE_FAINTED.emit(new BattleFaintedEvent(battle, new BattlePokemon(wild)));
        CobblemonEvents.BATTLE_FAINTED.emit(new BattleFaintedEvent(battle, new BattlePokemon(mine)));

        PlayerEventStats s = stats(steve);
        assertEquals(List.of(0L, 1L, 0L, 1L, 1L), List.of(s.legendaryEncounters(), s.firstTimeEncounters(), s.alphaPokemonCaptured(),
            s.pokemonNicknamed(), s.pokemonFainted()));
        assertEquals(0L, stats(alex).pokemonFainted());
    }
}
