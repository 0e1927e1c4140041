// Stand-in for Cobblemon's BattleFleeAttemptEvent (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;

/** A player tried to flee a battle. */
public class BattleFleeAttemptEvent {
    private final PlayerBattleActor player;

    public BattleFleeAttemptEvent(PokemonBattle battle, PlayerBattleActor player) {
        this.player = player;
    }

    public PlayerBattleActor getPlayer() {
        return player;
    }
}
