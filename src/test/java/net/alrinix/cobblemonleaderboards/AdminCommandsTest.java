/*
 * Runs the leaderboard admin commands on a test server and checks their chat replies, the hologram
 * stands they leave in the overworld, and tab completion. Boards are created by an operator, then
 * listed, refreshed and removed, and bad keys, types and users are checked against their refusal
 * messages. Other tests check that display stands refuse a non-operator's clicks and hits, and
 * that fake debug rows fill every hologram and go away again. Each test ends with the fake-row
 * flag off, because that flag is static and later tests would see it.
 */
package net.alrinix.cobblemonleaderboards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonNicknamedEvent;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import net.alrinix.cobblemonleaderboards.display.DisplayManager;
import net.alrinix.cobblemonleaderboards.persist.LeaderboardStorage;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import org.junit.jupiter.api.Test;

class AdminCommandsTest extends AdminServerTest {
    /**
     * Parses the input as the given player would type it, so completion follows that player's own
     * permissions; only the suggestion texts are returned, in the dispatcher's order.
     */
    private List<String> suggest(ServerPlayer player, String input) {
        CommandDispatcher<CommandSourceStack> dispatcher = server().getCommands().getDispatcher();
        return dispatcher.getCompletionSuggestions(dispatcher.parse(input, player.createCommandSourceStack())).join()
            .getList().stream().map(Suggestion::getText).toList();
    }

    @Test
    void listRemoveAndRefresh() {
        ServerPlayer steve = op("Steve");
        // Both boards are made while Steve stands at 10 64 10, so the listing shows that position
        // for each of them.
        as("Steve", "leaderboard create top nicknamed hologram 3");
        as("Steve", "leaderboard create eggs eggs hologram 1");
        assertEquals(List.of("Leaderboards (2):", "top: pokemon_nicknamed, hologram, local, minecraft:overworld at 10, 64, 10",
            "eggs: eggs_hatched, hologram, local, minecraft:overworld at 10, 64, 10"), as("Steve", "leaderboard list"));

        // One nickname event gives Steve a count of 1, which the refresh below shows in the first
        // row (index 1, after the header).
        CobblemonEvents.POKEMON_NICKNAMED.emit(new PokemonNicknamedEvent(steve, new Pokemon(), Component.literal("Zap")));
        assertEquals(List.of("Refreshed 2 leaderboard(s) and the event leaderboards."), as("Steve", "leaderboard refresh"));
        assertEquals("#1 Steve : 1", names("top").get(1));
        // Discarding the last stand checks that refreshing a single board puts its missing stands
        // back.
        column("top").get(4).discard();
        // The key match ignores case: "TOP" refreshes the board stored as "top".
        assertEquals(List.of("Refreshed leaderboard 'top'."), as("Steve", "leaderboard refresh TOP"));
        // With 3 rows the column holds 5 stands: the header, three rows and the footer.
        assertEquals(5, column("top").size());

        assertEquals(List.of("top"), suggest(steve, "leaderboard remove t"));
        assertEquals(List.of("eggs", "top"), suggest(steve, "leaderboard refresh "));
        assertEquals(List.of("pokedex_completion"), suggest(steve, "leaderboard create k pokedex"));
        // The money type is not offered here, matching the refusal of money in the next test.
        assertEquals(List.of(), suggest(steve, "leaderboard create k money"));
        // Event boards offer their own type list: pokemon_fainted is in it, but pokedex_completion
        // is not, and event create refuses pokedex below.
        List<String> eventTypes = suggest(steve, "leaderboard event create e poke");
        assertTrue(eventTypes.contains("pokemon_fainted") && !eventTypes.contains("pokedex_completion"), eventTypes.toString());

        assertEquals(List.of("Removed leaderboard 'top'."), as("Steve", "leaderboard remove top"));
        // Removing a board despawns its whole column and leaves the three stands of eggs in place.
        assertEquals(List.of(), column("top"));
        assertEquals(3, column("eggs").size());
        assertEquals(List.of("Leaderboards (1):", "eggs: eggs_hatched, hologram, local, minecraft:overworld at 10, 64, 10"),
            as("Steve", "leaderboard list"));
    }

    @Test
    void unknownKeysTypesAndUsersAreRefused() {
        op("Steve");
        run("join Bob 10 64 10");
        // Bob has joined without op, and this is the only board that exists during the refusals
        // below.
        as("Steve", "leaderboard create top battles hologram");
        assertEquals(List.of("There is no leaderboard with key 'nope'."), as("Steve", "leaderboard remove nope"));
        assertEquals(List.of("There is no leaderboard with key 'nope'."), as("Steve", "leaderboard refresh nope"));
        for (String type : List.of("nope", "money")) {
            assertEquals(List.of("Unknown or unavailable leaderboard type here: " + type),
                as("Steve", "leaderboard create x " + type + " hologram"));
        }
        assertEquals(List.of("Unknown or unavailable leaderboard type here: pokedex"),
            as("Steve", "leaderboard event create e pokedex 0 5 hologram"));
        // Creation also compares keys without case, so "TOP" clashes with the existing "top".
        assertEquals(List.of("A leaderboard with key 'TOP' already exists."), as("Steve", "leaderboard create TOP eggs hologram"));
        // Type streak resolves to best_win_streak, which has no global variant.
        assertEquals(List.of("Type best_win_streak has no global leaderboard."), as("Steve", "leaderboard create g streak hologram global"));
        // Bob is not an operator, so the command does not parse for him and he gets the generic
        // parse error.
        assertEquals("Unknown or incomplete command, see below for error", as("Bob", "leaderboard list").get(0));
        assertEquals(List.of(), suggest(launcher.player("Bob"), "leaderboard remove "));
        // None of the refused commands stored a board, so the one created above is still the only
        // one.
        assertEquals(1, LeaderboardStorage.getAll(server()).size());
    }

    @Test
    void displayStandsAreLockedForNonOperators() {
        ServerPlayer steve = op("Steve");
        run("join Bob 10 64 10");
        ServerPlayer bob = launcher.player("Bob");
        as("Steve", "leaderboard create top battles hologram 1");
        ArmorStand stand = column("top").get(0);
        // A plain stand without the leaderboard tag shows that the lock covers only leaderboard
        // stands.
        ArmorStand plain = EntityType.ARMOR_STAND.create(bob.level());
        bob.level().addFreshEntity(plain);

        assertEquals(InteractionResult.FAIL, UseEntityCallback.EVENT.invoker().interact(bob, bob.level(), InteractionHand.MAIN_HAND, stand, null));
        assertEquals(InteractionResult.FAIL, AttackEntityCallback.EVENT.invoker().interact(bob, bob.level(), InteractionHand.MAIN_HAND, stand, null));
        // Each refused use or attack sends one lock message; the test compares the plain string of
        // the key.
        assertEquals(List.of("cobblemon_leaderboards.message.board.locked", "cobblemon_leaderboards.message.board.locked"),
            bob.receivedMessages.stream().map(Component::getString).toList());
        assertEquals(InteractionResult.PASS, AttackEntityCallback.EVENT.invoker().interact(bob, bob.level(), InteractionHand.MAIN_HAND, plain, null));
        assertEquals(InteractionResult.PASS, UseEntityCallback.EVENT.invoker().interact(steve, steve.level(), InteractionHand.MAIN_HAND, stand, null));
        assertEquals(InteractionResult.PASS, AttackEntityCallback.EVENT.invoker().interact(steve, steve.level(), InteractionHand.MAIN_HAND, stand, null));
        // The operator's clicks and the plain stand sent Bob no more messages.
        assertEquals(2, bob.receivedMessages.size());
    }

    @Test
    void debugFakeEntriesFillEveryDisplayAndGoBack() {
        op("Steve");
        as("Steve", "leaderboard create top battles hologram 3");
        as("Steve", "leaderboard event create ev battles 0 10 hologram");
        as("Steve", "leaderboard refresh");
        // No player has battle stats yet, so all three rows are empty.
        assertEquals(List.of("", "", ""), names("top").subList(1, 4));
        try {
            assertEquals(List.of("Fake debug rows are on."), as("Steve", "leaderboard debug fake_entries true"));
            // The fake values fall by 7 per row and start at 7 times the row count: 3 rows give
            // 21, 14, 7, and the 10-line event board starts at 70.
            assertEquals(List.of("#1 Player01 : 21", "#2 Player02 : 14", "#3 Player03 : 7"), names("top").subList(1, 4));
            long fakeRows = stands().stream().filter(s -> s.getCustomName() != null && s.getCustomName().getString().equals("#1 Player01 : 70")).count();
            assertEquals(1, fakeRows, "the event hologram (10 lines) shows fake rows too");
            assertEquals(List.of("Fake debug rows are off."), as("Steve", "leaderboard debug fake_entries false"));
            assertEquals(List.of("", "", ""), names("top").subList(1, 4));
            assertFalse(stands().stream().anyMatch(s -> s.getCustomName() != null && s.getCustomName().getString().contains("Player01")));
        } finally {
            // Turns the static flag off even when an assertion fails, so later tests never see
            // fake rows.
            DisplayManager.setDebugFakeEntriesEnabled(false);
        }
    }
}
