/*
 * Drives a running test server through leaderboard commands and checks the rows each leaderboard
 * type shows. Each test writes player data straight into Cobblemon's singletons, player stat files
 * or CobbleDollars balances. It then creates holograms whose alias equals the type, runs a refresh
 * and compares the rendered lines. The first test restores the shared dex entry and registries in
 * a finally block. The last test restarts the server with the CobbleDollars property set, because
 * money types are refused without that mod and accepted with it.
 */
package net.alrinix.cobblemonleaderboards.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.TradeEvent;
import com.cobblemon.mod.common.api.pokedex.AbstractPokedexManager;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.api.pokedex.entry.DexEntries;
import com.cobblemon.mod.common.api.pokedex.entry.PokedexEntry;
import com.cobblemon.mod.common.api.pokedex.entry.PokedexForm;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.stats.CobblemonStats;
import com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreManager;
import com.cobblemon.mod.common.api.tms.TechnicalMachine;
import com.cobblemon.mod.common.api.tms.TechnicalMachines;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.PokemonSizeCategory;
import com.cobblemon.mod.common.pokemon.Species;
import fr.harmex.cobbledollars.common.utils.extensions.PlayerExtensionKt;
import net.alrinix.cobblemonleaderboards.DisplayServerTest;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class ValuesTest extends DisplayServerTest {
    /**
     * Creates one two-row hologram per type and uses the type as its alias too, so assertTopRows
     * can look each one up by its type name.
     */
    private void create(Iterable<String> types) {
        types.forEach(type -> as("Steve", "leaderboard create " + type + " " + type + " hologram 2"));
    }

    /** The first two rows of the hologram keyed by that type alias, after a refresh. */
    private void assertTopRows(Map<String, String> expected) {
        run("leaderboard refresh");
        expected.forEach((type, rows) -> assertEquals(rows, String.join(" / ", lines(type).subList(1, 3)).replaceAll(" / $", ""), type));
    }

    @Test
    void valuesFromPokedexStoresPlayerDataStatsAndCounters() {
        run("join Steve 0 64 0 op");
        tick(1);
        UUID steve = launcher.player("Steve").getUUID();
        PlayerInstancedDataStoreManager data = Cobblemon.INSTANCE.getPlayerDataManager();
        AbstractPokedexManager dex = data.getPokedexData(steve);
        for (String owned : List.of("bulbasaur", "greattusk")) {
            // Two owned species and one species that is only seen give the dex rows different
            // knowledge levels to tell apart.
            dex.getOrCreateSpeciesRecord(id(owned)).getOrCreateFormRecord("Normal").setKnowledge(PokedexEntryProgress.OWNED);
        }
        dex.getOrCreateSpeciesRecord(id("pikachu")).getOrCreateFormRecord("Normal").setKnowledge(PokedexEntryProgress.SEEN);
        dex.getOrCreateSpeciesRecord(id("vulpix")).getOrCreateFormRecord("Alolan").setKnowledge(PokedexEntryProgress.OWNED);
        // The shiny state is seen on vulpix's Normal form while only its Alolan form is owned, so
        // shiny_forms and regional_forms each count 1 from different form records.
        dex.getOrCreateSpeciesRecord(id("vulpix")).getOrCreateFormRecord("Normal").getSeenShinyStates().add("shiny");
        // Gives vulpix a dex entry with a Normal and an Alolan form so the form rows can resolve
        // both records. DexEntries is shared by all tests, so the entry is removed again in the
        // finally block.
        DexEntries.INSTANCE.getEntries().put(id("vulpix"), new PokedexEntry(id("vulpix"), id("vulpix"), Set.of(), Set.of(),
            List.of(new PokedexForm("Normal", Set.of()), new PokedexForm("Alolan", Set.of("alolan")))));

        Pokemon big = pokemon("mewtwo", "legendary");
        big.setLevel(100);
        big.setShiny(true);
        // With 31 in HP and Speed the expected total is 62, and the expected average 10.33 is 62
        // over six stats rounded to two places.
        big.getIvs().set(Stats.HP, 31);
        big.getIvs().set(Stats.SPEED, 31);
        // The 1.25 scale shows as 1.250x in largest_pokemon. XL here and XS on the pichu feed
        // xl_owned and xs_owned.
        big.setScaleModifier(1.25f);
        big.setSizeCategory(PokemonSizeCategory.XL);
        big.setAlpha(true);
        Pokemon small = pokemon("pichu");
        small.setLevel(30);
        small.setSizeCategory(PokemonSizeCategory.XS);
        // One Pokémon in the party and one in the PC make total_owned 2, which shows that both
        // stores are counted.
        Cobblemon.INSTANCE.getStorage().getParty(steve, null).add(big);
        Cobblemon.INSTANCE.getStorage().getPC(steve, null).add(small);

        // Two learned TMs out of the three loaded below give move_dex 2/3. The tms row shows 5,
        // which is the advancement counter rather than the size of the learned list.
        data.getTMData(steve).getLearnedTMs().addAll(List.of(id("tm_cut"), id("tm_surf")));
        data.getGenericData(steve).getAdvancementData().setTotalTMLearnedCount(5);
        data.getGenericData(steve).getAdvancementData().setTotalAlphaCaptureCount(3);
        setStat("Steve", CobblemonStats.CAPTURED, 7);
        setStat("Steve", CobblemonStats.EGGS_HATCHED, 2);
        // One trade with Steve as the first participant makes traded 1. The other side is a random
        // UUID that belongs to no player here.
        CobblemonEvents.TRADE_EVENT_POST.emit(new TradeEvent.Post(() -> steve, small, () -> UUID.randomUUID(), big));

        Map<ResourceLocation, Species> species = new LinkedHashMap<>();
        List.of("bulbasaur", "greattusk", "pikachu", "vulpix", "mewtwo").forEach(name -> species.put(id(name), new Species()));
        // The five species loaded here match the denominator in pokedex 3/5, and the LinkedHashMap
        // keeps them in the listed order.
        PokemonSpecies.INSTANCE.reload(species);
        TechnicalMachines.INSTANCE.reload(Map.of(id("tm_cut"), new TechnicalMachine("cut"), id("tm_surf"), new TechnicalMachine("surf"),
            id("tm_fly"), new TechnicalMachine("fly")));

        Map<String, String> rows = new LinkedHashMap<>();
        rows.put("pokedex", "#1 Steve : 3/5");
        rows.put("paradox", "#1 Steve : 1");
        rows.put("forms", "#1 Steve : 1");
        rows.put("regional_forms", "#1 Steve : 1");
        rows.put("shiny_forms", "#1 Steve : 1");
        rows.put("total_owned", "#1 Steve : 2");
        rows.put("total_shiny_owned", "#1 Steve : 1");
        rows.put("level_100_owned", "#1 Steve : 1");
        rows.put("highest_level_owned", "#1 Steve : 100");
        rows.put("highest_iv_total", "#1 Steve : 62");
        rows.put("highest_iv_average", "#1 Steve : 10.33");
        rows.put("legendary_owned", "#1 Steve : 1");
        rows.put("alpha", "#1 Steve : 1");
        rows.put("largest_pokemon", "#1 Steve : 1.250x");
        rows.put("xs_owned", "#1 Steve : 1");
        rows.put("xl_owned", "#1 Steve : 1");
        rows.put("move_dex", "#1 Steve : 2/3");
        rows.put("tms", "#1 Steve : 5");
        rows.put("alpha_captured", "#1 Steve : 3");
        rows.put("captured", "#1 Steve : 7");
        rows.put("eggs", "#1 Steve : 2");
        rows.put("traded", "#1 Steve : 1");
        // The finally block empties the global registries even when an assertion fails, so later
        // tests start without these species, TMs or the vulpix entry.
        try {
            create(rows.keySet());
            assertTopRows(rows);
        } finally {
            DexEntries.INSTANCE.getEntries().remove(id("vulpix"));
            PokemonSpecies.INSTANCE.reload(Map.of());
            TechnicalMachines.INSTANCE.reload(Map.of());
        }
    }

    @Test
    void offlinePlayersAreReadFromTheirStatsFile() throws Exception {
        run("join Alex 0 64 0");
        setStat("Alex", CobblemonStats.CAPTURED, 7);
        run("leave Alex");
        Path world = runDir.resolve("world");
        UUID ghost = UUID.randomUUID();
        UUID broken = UUID.randomUUID();
        // All three player files are empty. ghost gets a valid stats file, broken gets a cut-off
        // one and the third gets none, so only ghost is expected to appear, shown by its UUID
        // because no name is known for it.
        for (UUID u : List.of(ghost, broken, UUID.randomUUID())) {
            Files.write(world.resolve("playerdata/" + u + ".dat"), new byte[0]);
        }
        Files.writeString(world.resolve("stats/" + ghost + ".json"), "{\"stats\":{\"minecraft:custom\":{\"cobblemon:captured\":3}},\"DataVersion\":3955}");
        Files.writeString(world.resolve("stats/" + broken + ".json"), "{\"stats\":");

        run("join Steve 0 64 0 op");
        setStat("Steve", CobblemonStats.CAPTURED, 5);
        // The hologram has four rows. Alex is offline but still ranks first from the saved stats,
        // and the fourth row is expected empty because broken and the third file add no entry.
        as("Steve", "leaderboard create c captured hologram 4");
        run("leaderboard refresh");
        assertEquals(List.of("#1 Alex : 7", "#2 Steve : 5", "#3 " + ghost + " : 3", ""), lines("c").subList(1, 5));
    }

    @Test
    void cobbleDollarsTypesOnlyWithTheMod() {
        run("join Steve 0 64 0 op");
        // Before the restart the money type is rejected with this message.
        assertEquals(List.of("Unknown or unavailable leaderboard type here: money"), as("Steve", "leaderboard create m money hologram 3"));
        launcher.stop();
        // The property is set only around Launcher.start and cleared in finally, so later launches
        // run without CobbleDollars.
        System.setProperty("standin.cobbledollars", "true");
        try {
            launcher = Launcher.start(runDir);
        } finally {
            System.clearProperty("standin.cobbledollars");
        }
        run("join Steve 0 64 0 op");
        run("join Alex 3 64 0");
        ServerPlayer steve = launcher.player("Steve");
        ServerPlayer alex = launcher.player("Alex");
        try {
            create(List.of("money", "money_all_time", "money_peak"));
            PlayerExtensionKt.setCobbleDollars(alex, BigInteger.valueOf(1000));
            // A refresh after each balance lets the leaderboards see every step. Current ends at
            // 400 and the peak is 500. All time is 700, which is the rises 500 + 200, because the
            // drop to 200 adds nothing.
            for (int balance : new int[] {500, 200, 400}) {
                PlayerExtensionKt.setCobbleDollars(steve, BigInteger.valueOf(balance));
                run("leaderboard refresh");
            }
            run("leave Alex"); // offline players keep the last balance seen
            assertTopRows(Map.of("money", "#1 Alex : 1,000 / #2 Steve : 400",
                "money_all_time", "#1 Alex : 1,000 / #2 Steve : 700",
                "money_peak", "#1 Alex : 1,000 / #2 Steve : 500"));
        } finally {
            // Balances are reset to zero so this money does not carry into other tests.
            PlayerExtensionKt.setCobbleDollars(alex, BigInteger.ZERO);
            PlayerExtensionKt.setCobbleDollars(steve, BigInteger.ZERO);
        }
    }
}
