// Stand-in for Cobblemon's AbstractPokedexManager (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.pokedex;

import com.cobblemon.mod.common.api.pokedex.entry.PokedexEntry;
import com.cobblemon.mod.common.api.pokedex.entry.PokedexForm;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/**
 * A player's Pokédex: one record per species. A dex entry applies when its species record has
 * seen all the entry's condition aspects; a dex form matches the form records named by its
 * unlock forms (its display form when it has none).
 */
public abstract class AbstractPokedexManager {
    private final Map<ResourceLocation, SpeciesDexRecord> speciesRecords = new LinkedHashMap<>();

    public Map<ResourceLocation, SpeciesDexRecord> getSpeciesRecords() {
        return speciesRecords;
    }

    public SpeciesDexRecord getOrCreateSpeciesRecord(ResourceLocation speciesId) {
        return speciesRecords.computeIfAbsent(speciesId, SpeciesDexRecord::new);
    }

    public List<PokedexForm> getCaughtForms(PokedexEntry entry) {
        List<PokedexForm> caught = new ArrayList<>();
        for (PokedexForm form : entry.getForms()) {
            for (FormDexRecord record : formRecords(entry, form)) {
                if (record.getKnowledge() == PokedexEntryProgress.OWNED) {
                    caught.add(form);
                    break;
                }
            }
        }
        return caught;
    }

    public Set<String> getSeenShinyStates(PokedexEntry entry, PokedexForm form) {
        Set<String> states = new LinkedHashSet<>();
        for (FormDexRecord record : formRecords(entry, form)) {
            states.addAll(record.getSeenShinyStates());
        }
        return states;
    }

    private List<FormDexRecord> formRecords(PokedexEntry entry, PokedexForm form) {
        SpeciesDexRecord species = speciesRecords.get(entry.getSpeciesId());
        List<FormDexRecord> records = new ArrayList<>();
        if (species == null || !species.getAspects().containsAll(entry.getConditionAspects())) {
            return records;
        }
        Set<String> names = form.getUnlockForms().isEmpty() ? Set.of(form.getDisplayForm()) : form.getUnlockForms();
        for (String name : names) {
            FormDexRecord record = species.getFormRecord(name);
            if (record != null) {
                records.add(record);
            }
        }
        return records;
    }
}
