// Stand-in for Cobblemon's FormDexRecord (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.pokedex;

import java.util.LinkedHashSet;
import java.util.Set;

/** One form of a species record: its knowledge and the shiny states seen ("shiny", "normal"). */
public class FormDexRecord {
    private final SpeciesDexRecord speciesDexRecord;
    private PokedexEntryProgress knowledge = PokedexEntryProgress.UNREGISTERED;
    private final Set<String> seenShinyStates = new LinkedHashSet<>();

    public FormDexRecord(SpeciesDexRecord speciesDexRecord) {
        this.speciesDexRecord = speciesDexRecord;
    }

    public SpeciesDexRecord getSpeciesDexRecord() {
        return speciesDexRecord;
    }

    public PokedexEntryProgress getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(PokedexEntryProgress knowledge) {
        this.knowledge = knowledge;
    }

    public Set<String> getSeenShinyStates() {
        return seenShinyStates;
    }
}
