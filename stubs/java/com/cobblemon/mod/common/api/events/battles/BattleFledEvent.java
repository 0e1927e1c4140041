// Stand-in for Cobblemon's BattleFledEvent (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;

/** A player fled a battle. */
public class BattleFledEvent {
    private final PlayerBattleActor player;

    public BattleFledEvent(PokemonBattle battle, PlayerBattleActor player) {
        this.player = player;
    }

    public PlayerBattleActor getPlayer() {
        return player;
    }
}
