// Stand-in for Cobblemon's BattleSide (not the real library): just what this mod calls.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import java.util.List;

/** The actors fighting on one side of a battle. */
public class BattleSide {
    private final List<BattleActor> actors;

    public BattleSide(BattleActor... actors) {
        this.actors = List.of(actors);
    }

    public List<BattleActor> getActors() {
        return actors;
    }
}
