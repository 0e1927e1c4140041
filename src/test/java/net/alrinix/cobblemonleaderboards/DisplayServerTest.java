package net.alrinix.cobblemonleaderboards;

import java.util.List;
import java.util.Objects;

import com.cobblemon.mod.common.api.stats.CobblemonStats.CobblemonStat;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import net.alrinix.cobblemonleaderboards.display.BoardMarkerHelper;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardDefinition;
import net.alrinix.cobblemonleaderboards.persist.LeaderboardStorage;
import net.alrinix.cobblemonleaderboards.state.ModState;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Reads the stands leaderboards keep in the overworld; makes Cobblemon data. */
public abstract class DisplayServerTest extends ServerTest {
    /** Wand selections are kept per player UUID across servers. */
    @BeforeEach
    @AfterEach
    void forgetSelections() {
        ModState.selections().clear();
    }

    protected static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("cobblemon", path);
    }

    /** A wild Pokémon of a new species with those labels (legendary, ...). */
    protected static Pokemon pokemon(String species, String... labels) {
        Species s = new Species();
        s.setName(species);
        s.setResourceIdentifier(id(species));
        s.getLabels().addAll(List.of(labels));
        Pokemon p = new Pokemon();
        p.setSpecies(s);
        return p;
    }

    /** Steve uses the wand on both corners ("x y z face"). */
    protected void select(String first, String second) {
        run("use Steve " + first);
        run("use Steve " + second);
    }

    protected ServerLevel level() {
        return launcher.server().overworld();
    }

    protected LeaderboardDefinition def(String key) {
        return LeaderboardStorage.findByKey(launcher.server(), key);
    }

    /** A hologram's stand names in slot order (header, rows, footer); a hidden name reads "". */
    protected List<String> lines(String key) {
        return entities(key).stream().map(e -> e.isCustomNameVisible() ? e.getCustomName().getString() : "").toList();
    }

    protected List<ArmorStand> stands() {
        return level().getEntitiesOfClass(ArmorStand.class, new AABB(-3e7, -1024, -3e7, 3e7, 4096, 3e7));
    }

    /** Payloads of the board markers and previews in the level. */
    protected List<CompoundTag> boards() {
        return stands().stream().map(BoardMarkerHelper::getPayload).filter(Objects::nonNull).toList();
    }

    /** Sets an online player's Cobblemon custom statistic. */
    protected void setStat(String name, CobblemonStat stat, int value) {
        ServerPlayer player = launcher.player(name);
        player.getStats().setValue(player, Stats.CUSTOM.get(stat.getResourceLocation()), value);
    }

    protected List<Entity> entities(String key) {
        return def(key).displayEntityIds.stream().map(id -> level().getEntity(id)).toList();
    }
}
