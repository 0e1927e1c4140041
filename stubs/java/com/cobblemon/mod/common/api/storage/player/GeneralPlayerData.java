// Stand-in for Cobblemon's GeneralPlayerData (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.storage.player;

import java.util.UUID;

public class GeneralPlayerData {
    private final PlayerAdvancementData advancementData = new PlayerAdvancementData();

    public GeneralPlayerData(UUID uuid) {
    }

    public PlayerAdvancementData getAdvancementData() {
        return advancementData;
    }
}
