// Stand-in for Cobblemon's PokemonBattle (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.battles.BattleSide;

/** A battle between two sides; its kind follows from the actor types on each side. */
public class PokemonBattle {
    private final BattleSide side1;
    private final BattleSide side2;

    public PokemonBattle(BattleSide side1, BattleSide side2) {
        this.side1 = side1;
        this.side2 = side2;
    }

    /** Players on both sides and nobody else. */
    public boolean isPvP() {
        return onlyPlayers(side1) && onlyPlayers(side2);
    }

    /** Players on one side against an NPC on the other. */
    public boolean isPvN() {
        return playersAgainst(ActorType.NPC);
    }

    /** Players on one side against a wild Pokémon on the other. */
    public boolean isPvW() {
        return playersAgainst(ActorType.WILD);
    }

    private boolean playersAgainst(ActorType other) {
        return onlyPlayers(side1) && has(side2, other) || onlyPlayers(side2) && has(side1, other);
    }

    private static boolean onlyPlayers(BattleSide side) {
        return !side.getActors().isEmpty() && side.getActors().stream().allMatch(actor -> actor.getType() == ActorType.PLAYER);
    }

    private static boolean has(BattleSide side, ActorType type) {
        return side.getActors().stream().anyMatch(actor -> actor.getType() == type);
    }
}
