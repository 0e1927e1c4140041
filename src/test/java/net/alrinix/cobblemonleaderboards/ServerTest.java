package net.alrinix.cobblemonleaderboards;

import java.nio.file.Path;
import java.util.List;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** Runs each test on a fresh server started by the launcher stand-in, as a server owner starts it. */
public abstract class ServerTest {
    @TempDir
    protected Path runDir;
    protected Launcher launcher;

    @BeforeEach
    void startServer() {
        Cobblemon.INSTANCE.setStorage(new PokemonStoreManager());
        Cobblemon.INSTANCE.setPlayerDataManager(new PlayerInstancedDataStoreManager());
        launcher = Launcher.start(runDir);
    }

    @AfterEach
    void stopServer() {
        launcher.stop();
    }

    /** Stops the server and starts a new one on the same run folder. */
    protected void restart() {
        launcher.stop();
        launcher = Launcher.start(runDir);
    }

    /** Runs a console line (join, as, use, render, or a command) and returns what it printed. */
    protected List<String> run(String line) {
        return launcher.run(line);
    }

    /** Runs a command as that player and returns what they were told, one line per message. */
    protected List<String> as(String player, String command) {
        return launcher.run("as " + player + " " + command).stream()
            .filter(l -> l.startsWith("[to " + player + "] "))
            .map(l -> l.substring(("[to " + player + "] ").length()))
            .toList();
    }

    protected List<String> tick(int n) {
        return launcher.tick(n);
    }
}
