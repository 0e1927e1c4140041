// Stand-in for Cobblemon's ActorType (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.battles.model.actor;

public enum ActorType {
    WILD,
    PLAYER,
    NPC
}
