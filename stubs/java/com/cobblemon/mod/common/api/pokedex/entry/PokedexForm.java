// Stand-in for Cobblemon's PokedexForm (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.pokedex.entry;

import java.util.Set;

public class PokedexForm {
    private final String displayForm;
    private final Set<String> unlockForms;

    public PokedexForm(String displayForm, Set<String> unlockForms) {
        this.displayForm = displayForm;
        this.unlockForms = unlockForms;
    }

    public String getDisplayForm() {
        return displayForm;
    }

    public Set<String> getUnlockForms() {
        return unlockForms;
    }
}
