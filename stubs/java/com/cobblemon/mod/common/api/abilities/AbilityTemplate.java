// Stand-in for Cobblemon's AbilityTemplate (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.abilities;

/** An ability by name; create() gives an instance a Pokémon can hold. */
public class AbilityTemplate {
    private final String name;

    public AbilityTemplate(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Ability create(boolean forced) {
        return new Ability(this, forced);
    }
}
