// Stand-in for Cobblemon's PlayerInstancedDataStoreManager (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.storage.player;

import com.cobblemon.mod.common.api.pokedex.PokedexManager;
import com.cobblemon.mod.common.api.tms.TMMoveManager;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Per-player data, created empty on first request and kept in memory. */
public class PlayerInstancedDataStoreManager {
    private final Map<UUID, GeneralPlayerData> genericData = new ConcurrentHashMap<>();
    private final Map<UUID, PokedexManager> pokedexData = new ConcurrentHashMap<>();
    private final Map<UUID, TMMoveManager> tmData = new ConcurrentHashMap<>();

    public GeneralPlayerData getGenericData(UUID playerId) {
        return genericData.computeIfAbsent(playerId, GeneralPlayerData::new);
    }

    public PokedexManager getPokedexData(UUID playerId) {
        return pokedexData.computeIfAbsent(playerId, PokedexManager::new);
    }

    public TMMoveManager getTMData(UUID playerId) {
        return tmData.computeIfAbsent(playerId, TMMoveManager::new);
    }
}
