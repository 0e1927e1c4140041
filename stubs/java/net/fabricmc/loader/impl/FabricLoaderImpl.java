// Stand-in for Fabric Loader's FabricLoaderImpl (not the real library): holds the game folder and mod ids the launcher sets.
package net.fabricmc.loader.impl;

import net.fabricmc.loader.api.FabricLoader;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Set;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private Path gameDir = Path.of(".");
    private Set<String> loadedMods = Set.of();

    private FabricLoaderImpl() {
    }

    /** Stand-in setter: the game (run) folder, whose `config` subfolder is the config folder. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath().normalize();
    }

    /** Stand-in setter: the ids of the mods the launcher reports as loaded. */
    public void setLoadedMods(Collection<String> ids) {
        this.loadedMods = Set.copyOf(ids);
    }

    @Override
    public boolean isModLoaded(String id) {
        return loadedMods.contains(id);
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
