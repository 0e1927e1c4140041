// Stand-in for Cobblemon's AbilityPool (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.abilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The abilities a species or form may have, in the order added. */
public class AbilityPool implements Iterable<PotentialAbility> {
    private final List<PotentialAbility> abilities = new ArrayList<>();

    public void add(PotentialAbility ability) {
        abilities.add(ability);
    }

    @Override
    public Iterator<PotentialAbility> iterator() {
        return abilities.iterator();
    }
}
