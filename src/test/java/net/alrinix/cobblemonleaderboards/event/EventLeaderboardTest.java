/*
 * Tests event leaderboards, which count only the wins, hatches or polled stat growth that happen
 * inside their start-to-end window. Each test drives the server with console and player commands,
 * raises Cobblemon events directly on its bus, and reads the stand names back through `lines`. The
 * tests also cover the status footer (planned, active, ended or disabled), persistence across a
 * restart, removal of the stands, the status boundaries of the time window, and the type
 * suggestions for the create command. `win` and `lines` are public and static so that the network
 * tests can reuse them with another launcher.
 */
package net.alrinix.cobblemonleaderboards.event;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent;
import com.cobblemon.mod.common.api.stats.CobblemonStats;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.suggestion.Suggestion;
import net.alrinix.cobblemonleaderboards.ServerTest;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardDefinition.DisplayMode;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardScope;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 15: event leaderboards, their status windows and the polling baseline. */
public class EventLeaderboardTest extends ServerTest {
    @BeforeEach
    void joinAsh() {
        // Every test starts with one operator online. One tick runs before any command so that the
        // mod's first-tick setup has happened.
        run("join Ash 0 64 0 op");
        tick(1);
    }

    @Test
    void eventCountsOnlyWhileActiveShowsItsStateAndSurvivesRestart() {
        // These happen before any event exists, so they must not count. That is why the cup later
        // shows 2 and not 3.
        win("Ash");
        hatch("Ash");
        // The arguments are the id, the type, a start offset of 0, a length of 60, the display
        // mode and an optional title. The footer "Ends in 59m" shows the length is in minutes, and
        // the title "Spring Cup" becomes the header's prefix.
        as("Ash", "leaderboard event create cup battles 0 60 hologram Spring Cup");
        as("Ash", "leaderboard event create eggs eggs 0 60 hologram");
        win("Ash");
        win("Ash");
        hatch("Ash");
        // Twenty ticks let the scheduled redraw put the new counts on the stands.
        tick(20);
        List<String> cup = lines(launcher, "cup");
        assertEquals(List.of("Spring Cup - Battles Won", "#1 Ash : 2", ""), cup.subList(0, 3));
        assertTrue(cup.getLast().startsWith("Ends in 59m"), cup.getLast());
        assertEquals("#1 Ash : 1", lines(launcher, "eggs").get(1));
        assertTrue(as("Ash", "leaderboard event list").get(1).startsWith("cup: battles_won, ACTIVE"));

        // After the restart, the same player joins again and the cup still reads 2. This shows
        // that the event counts are saved with the world.
        restart();
        run("join Ash 0 64 0 op");
        tick(20);
        assertEquals("#1 Ash : 2", lines(launcher, "cup").get(1));
        // Moving the end time to now closes the window. The win after it is ignored, the row stays
        // at 2 and the footer reads "Ended".
        event(launcher, "cup").endEpochMs = System.currentTimeMillis();
        win("Ash");
        tick(20);
        assertEquals(List.of("#1 Ash : 2", "Ended"), ends(lines(launcher, "cup")));
        assertTrue(as("Ash", "leaderboard event list").get(1).contains("ENDED"));

        // The footer changes to "Disabled" straight after the command, with no ticks in between.
        as("Ash", "leaderboard event enabled cup false");
        assertEquals("Disabled", lines(launcher, "cup").getLast());
        assertTrue(as("Ash", "leaderboard event list").get(1).startsWith("cup: battles_won, DISABLED"));

        // The ids are copied before the removal, because the definition and its id list are gone
        // afterwards. Each id is then checked to have no entity left in the overworld.
        List<UUID> stands = List.copyOf(event(launcher, "cup").displayEntityIds);
        assertEquals(List.of("Removed event leaderboard 'cup'."), as("Ash", "leaderboard event remove cup"));
        assertTrue(stands.stream().allMatch(id -> launcher.server().overworld().getEntity(id) == null));
        // The list header counts one event, the eggs board, which shows that only the cup was
        // removed.
        assertEquals(List.of("Event leaderboards (1):"), as("Ash", "leaderboard event list").subList(0, 1));
    }

    @Test
    void statusFollowsTheWindowAndOnlyEventTypesAreOffered() {
        // The window runs from 1000 inclusive to 2000 exclusive. So 999 is planned, 1000 and 1999
        // are active, and 2000 has ended.
        EventLeaderboardDefinition def = new EventLeaderboardDefinition("w", "w", LeaderboardType.BATTLES_WON, LeaderboardScope.LOCAL,
                DisplayMode.HOLOGRAM, "minecraft:overworld", BlockPos.ZERO, BlockPos.ZERO, Direction.NORTH, Direction.NORTH, 10, 1000, 2000);
        assertEquals(List.of(EventLeaderboardStatus.PLANNED, EventLeaderboardStatus.ACTIVE, EventLeaderboardStatus.ACTIVE, EventLeaderboardStatus.ENDED),
                List.of(def.resolveStatus(999), def.resolveStatus(1000), def.resolveStatus(1999), def.resolveStatus(2000)));
        def.enabled = false;
        // `enabled = false` outranks the window, so a time inside it still reports disabled.
        assertEquals(EventLeaderboardStatus.DISABLED, def.resolveStatus(1500));

        // A start offset of 5 leaves the event planned. Its footer counts down to the start,
        // reading 5m or just under it.
        as("Ash", "leaderboard event create later battles 5 60 hologram");
        assertTrue(lines(launcher, "later").getLast().matches("Starts in (4m 5\\ds|5m)"), lines(launcher, "later").toString());
        assertTrue(as("Ash", "leaderboard event list").get(1).startsWith("later: battles_won, PLANNED"));
        // The first win comes before the start and is dropped. Only the win after `startEpochMs`
        // is moved to now counts, which gives 1.
        win("Ash");
        event(launcher, "later").startEpochMs = System.currentTimeMillis();
        win("Ash");
        tick(20);
        assertEquals("#1 Ash : 1", lines(launcher, "later").get(1));

        // Pokedex completion does not support event boards, so creating one is refused with this
        // message.
        assertEquals(List.of("Unknown or unavailable leaderboard type here: pokedex"), as("Ash", "leaderboard event create d pokedex 0 60 hologram"));
        // The suggested types must be exactly the types that both support events and are
        // available, compared as sets so that order does not matter.
        assertEquals(Arrays.stream(LeaderboardType.values()).filter(t -> t.supportsEventLeaderboards() && t.isAvailable())
                .map(LeaderboardType::commandId).collect(Collectors.toSet()), Set.copyOf(suggest("leaderboard event create d ")));
    }

    @Test
    void polledTypesCountOnlyGrowthOverTheBaseline() {
        // Captured is a polled stat, so its value when the event is created becomes the baseline.
        // With 5 at creation, no player has grown yet and the first row is empty.
        captured("Ash", 5);
        as("Ash", "leaderboard event create c captured 0 60 hologram");
        tick(40);
        assertEquals("", lines(launcher, "c").get(1));
        // Going from 5 to 8 is a growth of 3.
        captured("Ash", 8);
        tick(40);
        assertEquals("#1 Ash : 3", lines(launcher, "c").get(1));
        // A drop to 6 adds nothing and lowers the baseline. The later rise to 7 adds 1, making 3 +
        // 1 = 4 rather than a fall back to 2.
        captured("Ash", 6);
        tick(40);
        captured("Ash", 7);
        tick(40);
        assertEquals("#1 Ash : 4", lines(launcher, "c").get(1));

        // Removing the event and creating it again takes a new baseline of 20, so the earlier 20
        // captures do not count.
        as("Ash", "leaderboard event remove c");
        captured("Ash", 20);
        as("Ash", "leaderboard event create c captured 0 60 hologram");
        tick(40);
        assertEquals("", lines(launcher, "c").get(1));
    }

    private List<String> suggest(String line) {
        // The partial command is parsed as the player's command source. `join()` waits for the
        // completion future, and only the suggestion texts are kept.
        var dispatcher = launcher.server().getCommands().getDispatcher();
        return dispatcher.getCompletionSuggestions(dispatcher.parse(line, launcher.player("Ash").createCommandSourceStack()))
                .join().getList().stream().map(Suggestion::getText).toList();
    }

    private void captured(String name, int n) {
        ServerPlayer p = launcher.player(name);
        // This writes the vanilla custom stat that the mod polls, as if that many captures had
        // happened.
        p.getStats().setValue(p, Stats.CUSTOM.get(CobblemonStats.CAPTURED.getResourceLocation()), n);
    }

    private static List<String> ends(List<String> lines) {
        // Returns the first ranked row and the footer.
        return List.of(lines.get(1), lines.getLast());
    }

    static EventLeaderboardDefinition event(standin.Launcher launcher, String id) {
        // Looks the event definition up by its id in the server's saved event storage.
        return EventLeaderboardStorage.findById(launcher.server(), id);
    }

    /** The names of an event's hologram stands, header first. */
    public static List<String> lines(standin.Launcher launcher, String id) {
        // Each stand id is resolved in the overworld only. Stands with no custom name map to an
        // empty string, so blank rows compare equal to "".
        return event(launcher, id).displayEntityIds.stream().map(launcher.server().overworld()::getEntity)
                .map(e -> e.getCustomName() == null ? "" : e.getCustomName().getString()).toList();
    }

    private void win(String name) {
        win(launcher, name);
    }

    /** The player wins a PvP battle, announced on Cobblemon's bus. */
    public static void win(standin.Launcher launcher, String name) {
        // The winner is the named player's actor. The loser is an actor with a random UUID that
        // belongs to no online player, and neither side has any Pokemon.
        PlayerBattleActor winner = new PlayerBattleActor(launcher.player(name).getUUID(), List.of());
        PlayerBattleActor loser = new PlayerBattleActor(UUID.randomUUID(), List.of());
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(new PokemonBattle(new BattleSide(winner), new BattleSide(loser)),
                List.of(winner), List.of(loser)));
    }

    private void hatch(String name) {
        // Raises the post-hatch event for the player with a freshly built Pokemon.
        CobblemonEvents.HATCH_EGG_POST.emit(new HatchEggEvent.Post(launcher.player(name), new Pokemon()));
    }
}
