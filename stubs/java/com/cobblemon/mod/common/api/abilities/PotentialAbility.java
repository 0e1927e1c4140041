// Stand-in for Cobblemon's PotentialAbility (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.abilities;

/** An ability a form may have. */
public interface PotentialAbility {
    AbilityTemplate getTemplate();
}
