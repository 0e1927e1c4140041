// Stand-in for Cobblemon's Ability (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.abilities;

/** The ability a Pokémon holds. */
public class Ability {
    private final AbilityTemplate template;

    public Ability(AbilityTemplate template, boolean forced) {
        this.template = template;
    }

    public AbilityTemplate getTemplate() {
        return template;
    }
}
