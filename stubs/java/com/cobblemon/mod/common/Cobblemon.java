// Stand-in for Cobblemon's Cobblemon object (not the real library): just what this mod calls.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreManager;

/** The mod's main object: the Pokémon storage and the per-player data. */
public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();

    private PokemonStoreManager storage = new PokemonStoreManager();
    private PlayerInstancedDataStoreManager playerDataManager = new PlayerInstancedDataStoreManager();

    private Cobblemon() {
    }

    public PokemonStoreManager getStorage() {
        return storage;
    }

    public void setStorage(PokemonStoreManager storage) {
        this.storage = storage;
    }

    public PlayerInstancedDataStoreManager getPlayerDataManager() {
        return playerDataManager;
    }

    public void setPlayerDataManager(PlayerInstancedDataStoreManager playerDataManager) {
        this.playerDataManager = playerDataManager;
    }
}
