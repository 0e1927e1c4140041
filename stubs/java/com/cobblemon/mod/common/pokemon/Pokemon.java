// Stand-in for Cobblemon's Pokemon (not the real library): just what this mod calls.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A Pokémon with settable fields (Kotlin vars). Legendary, mythical and ultra beast come from the
 * species labels; ownership from the store holding it: none means wild, a party or PC means owned
 * by that player.
 */
public class Pokemon {
    private UUID uuid = UUID.randomUUID();
    private Species species;
    private FormData form;
    private boolean shiny;
    private int level = 1;
    private final IVs ivs = new IVs();
    private Ability ability;
    private float scaleModifier = 1.0f;
    private PokemonSizeCategory sizeCategory = PokemonSizeCategory.M;
    private boolean alpha;
    private final Set<Mark> marks = new LinkedHashSet<>();
    private Mark activeMark;
    private PokemonStore<?> store;

    public UUID getUuid() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    /** Also resets the form to the species' standard form. */
    public void setSpecies(Species species) {
        this.species = species;
        this.form = species == null ? null : species.getStandardForm();
    }

    public FormData getForm() {
        return form;
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** All zero until set (the real ones start random). */
    public IVs getIvs() {
        return ivs;
    }

    public Ability getAbility() {
        return ability;
    }

    public void setAbility(Ability ability) {
        this.ability = ability;
    }

    public void setScaleModifier(float scaleModifier) {
        this.scaleModifier = scaleModifier;
    }

    /** The stand-in's base scale is 1, so this is the scale modifier. */
    public float getEffectiveScale() {
        return scaleModifier;
    }

    public PokemonSizeCategory getSizeCategory() {
        return sizeCategory;
    }

    public void setSizeCategory(PokemonSizeCategory sizeCategory) {
        this.sizeCategory = sizeCategory;
    }

    public boolean isAlpha() {
        return alpha;
    }

    public void setAlpha(boolean alpha) {
        this.alpha = alpha;
    }

    public Set<Mark> getMarks() {
        return marks;
    }

    public Mark getActiveMark() {
        return activeMark;
    }

    public void setActiveMark(Mark activeMark) {
        this.activeMark = activeMark;
    }

    public boolean isLegendary() {
        return hasLabel("legendary");
    }

    public boolean isMythical() {
        return hasLabel("mythical");
    }

    public boolean isUltraBeast() {
        return hasLabel("ultra_beast");
    }

    private boolean hasLabel(String label) {
        return species != null && species.getLabels().contains(label);
    }

    /** Stand-in for the real store coordinates: the store holding this Pokémon, set by PokemonStore. */
    public PokemonStore<?> getStore() {
        return store;
    }

    public void setStore(PokemonStore<?> store) {
        this.store = store;
    }

    public boolean isWild() {
        return store == null;
    }

    public boolean isPlayerOwned() {
        return getOwnerUUID() != null;
    }

    public UUID getOwnerUUID() {
        if (store instanceof PlayerPartyStore party) {
            return party.getPlayerUUID();
        }
        return store instanceof PCStore pc ? pc.getUuid() : null;
    }
}
