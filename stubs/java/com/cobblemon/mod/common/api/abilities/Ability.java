// Stand-in for Cobblemon's Ability (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.abilities;

/** The ability a Pokémon holds. */
public class Ability {
    private final AbilityTemplate template;
    private final boolean forced;

    public Ability(AbilityTemplate template, boolean forced) {
        this.template = template;
        this.forced = forced;
    }

    public AbilityTemplate getTemplate() {
        return template;
    }

    public String getName() {
        return template.getName();
    }

    public boolean getForced() {
        return forced;
    }
}
