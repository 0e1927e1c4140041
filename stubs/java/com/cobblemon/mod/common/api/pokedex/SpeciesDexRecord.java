// Stand-in for Cobblemon's SpeciesDexRecord (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.pokedex;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** One species in a Pokédex: its form records (by lowercase form name) and the aspects seen. */
public class SpeciesDexRecord {
    private final ResourceLocation id;
    private final Map<String, FormDexRecord> formRecords = new LinkedHashMap<>();
    private final Set<String> aspects = new HashSet<>();

    public SpeciesDexRecord(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    public Set<String> getAspects() {
        return aspects;
    }

    public FormDexRecord getFormRecord(String formName) {
        return formRecords.get(formName.toLowerCase(Locale.ROOT));
    }

    public FormDexRecord getOrCreateFormRecord(String formName) {
        return formRecords.computeIfAbsent(formName.toLowerCase(Locale.ROOT), ignored -> new FormDexRecord(this));
    }

    /** The highest knowledge of any form. */
    public PokedexEntryProgress getKnowledge() {
        PokedexEntryProgress best = PokedexEntryProgress.UNREGISTERED;
        for (FormDexRecord record : formRecords.values()) {
            if (record.getKnowledge().ordinal() > best.ordinal()) {
                best = record.getKnowledge();
            }
        }
        return best;
    }

    public boolean hasAtLeast(PokedexEntryProgress progress) {
        return getKnowledge().ordinal() >= progress.ordinal();
    }
}
